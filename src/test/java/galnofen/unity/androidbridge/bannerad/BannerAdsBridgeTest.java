/*
 * Robolectric tests for BannerAdsBridge, which keeps layout metadata (position, size, visibility)
 * per feed, loads banners for a feed, and lets Unity show, hide and remove them by object id.
 * Results reach Unity as JSON messages that UnityPlayer records, and each loaded banner is held in
 * ObjectManager under the objectId sent in that message. The tests run the main looper with idle
 * after each bridge call, before checking views or messages.
 */
package galnofen.unity.androidbridge.bannerad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import galnofen.android.bannerad.BannerSize;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge.BannerAdMetadata;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge.BannerAdResponse;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge.BannerPosition;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsBridgeTest {

    @Before
    public void setUp() {
        // The bridge's views are built on this fresh activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a banner for feedId and returns the object id that Unity got for it. */
    private static String load(String feedId) throws Exception {
        // The cargo names objectGroupId and handlerClass; the onBannerAdLoaded message echoes
        // handlerClass, and its params give the objectId that load returns.
        BannerAdsBridge.loadBannerAd(feedId, "{\"objectGroupId\":\"ads\",\"handlerClass\":\"BannerHandler\"}");
        idle();
        List<String> messages = UnityPlayer.getMessages();
        JSONObject message = new JSONObject(messages.get(messages.size() - 1));
        assertEquals("onBannerAdLoaded", message.getString("method"));
        assertEquals("BannerHandler", message.getString("handlerClass"));
        return message.getJSONObject("params").getString("objectId");
    }

    private static View banner(String objectId) {
        // The stored object is the android package's BannerAdResponse, not the bridge's nested
        // class of the same name.
        return ((galnofen.android.bannerad.BannerAdResponse) ObjectManager.getInstance().getObject(objectId))
                .getBannerAdView();
    }

    @Test
    public void registeredFeedsKeepTheirLayoutAndUnknownFeedsFallBackToTheDefault() {
        // Before any default is set, an unknown feed has no metadata at all.
        assertNull(BannerAdsBridge.getBannerAdMetadata("unknown-feed"));
        BannerAdsBridge.registerBannerAd("menu", "TOP_CENTER", "BANNER", true);
        // setBannerAd replaces a registered feed's metadata but does not add a feed:
        // "not-registered" later resolves to the default object itself.
        BannerAdsBridge.setBannerAd("menu", "BOTTOM_CENTER", "LEADERBOARD", false);
        BannerAdsBridge.setBannerAd("not-registered", "TOP_CENTER", "BANNER", true);
        BannerAdsBridge.setDefaultBannerAd("TOP_CENTER", "MEDIUM_RECTANGLE", true);

        BannerAdMetadata menu = BannerAdsBridge.getBannerAdMetadata("menu");
        assertEquals(BannerPosition.BOTTOM_CENTER, menu.bannerPosition);
        assertEquals(BannerSize.LEADERBOARD, menu.bannerSize);
        assertEquals(false, menu.isVisible);
        assertSame(BannerAdsBridge.getDefaultBannerAdMetadata(), BannerAdsBridge.getBannerAdMetadata("not-registered"));
        assertEquals(BannerSize.MEDIUM_RECTANGLE, BannerAdsBridge.getBannerAdMetadata("unknown-feed").bannerSize);

        // An unknown position or size throws IllegalArgumentException, and the failed registration
        // leaves "game" falling back to the default.
        assertThrows(IllegalArgumentException.class,
                () -> BannerAdsBridge.registerBannerAd("game", "MIDDLE", "BANNER", true));
        assertThrows(IllegalArgumentException.class,
                () -> BannerAdsBridge.setBannerAd("menu", "TOP_CENTER", "HUGE", true));
        assertSame(BannerAdsBridge.getDefaultBannerAdMetadata(), BannerAdsBridge.getBannerAdMetadata("game"));
    }

    @Test
    public void loadedBannerIsLaidOutByItsFeedAndShownHiddenAndRemovedByItsId() throws Exception {
        BannerAdsBridge.registerBannerAd("level", "BOTTOM_CENTER", "BANNER", true);
        String objectId = load("level");

        View view = banner(objectId);
        assertSame(BannerAdsBridge.getAdContainer(), view.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float density = view.getResources().getDisplayMetrics().density;
        // BANNER is 320 dp wide, converted with the screen density and rounded; BOTTOM_CENTER sets
        // ALIGN_PARENT_BOTTOM.
        assertEquals(Math.round(320 * density), params.width);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Hiding makes the view INVISIBLE rather than GONE.
        BannerAdResponse.hide(objectId);
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        BannerAdResponse.show(objectId);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        // remove runs on another thread, as a Unity call would, and twice over; the second call
        // raises nothing, and after idle the view has no parent.
        Thread unity = new Thread(() -> {
            BannerAdResponse.remove(objectId);
            BannerAdResponse.remove(objectId);
        });
        unity.start();
        unity.join();
        idle();
        assertNull(view.getParent());
    }

    @Test
    public void invalidCargoLoadsNothingAndForeignIdsAreIgnored() throws Exception {
        BannerAdsBridge.registerBannerAd("shop", "TOP_CENTER", "BANNER", true);
        int messages = UnityPlayer.getMessages().size();
        int banners = BannerAdsBridge.getAdContainer().getChildCount();
        // Cargo that is not JSON loads nothing: no message and no new child in the container.
        BannerAdsBridge.loadBannerAd("shop", "not json");
        idle();
        assertEquals(messages, UnityPlayer.getMessages().size());
        assertEquals(banners, BannerAdsBridge.getAdContainer().getChildCount());

        View view = banner(load("shop"));
        // An id that holds a String and an id that was never stored are both ignored by hide and
        // remove, leaving the banner shown and attached.
        String foreignId = ObjectManager.getInstance().retainObject("not a banner");
        BannerAdResponse.hide(foreignId);
        BannerAdResponse.hide("no-such-id");
        BannerAdResponse.remove(foreignId);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertSame(BannerAdsBridge.getAdContainer(), view.getParent());
    }
}
