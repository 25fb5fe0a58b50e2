/*
 * Drives the Unity bridge's static entry points the way a game would. It checks results through
 * the JSON messages UnityPlayer records, using the ids those messages carry to fetch the Java
 * objects again. The store's catalogue and callbacks must be set before the store is queried.
 */
package galnofen.unity.androidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.facebook.Facebook;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.facebook.FacebookBridge;
import galnofen.unity.androidbridge.virtualstore.SubscriptionStatusCallbackProxy;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreCallbackProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's part: it calls the bridge's entry points as a game would and prints each message that
 * Unity received.
 * Run: mvn -B test -Dtest=UnityBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    /**
     * Idles the main looper so that posted callbacks run first. It then returns the "params"
     * object of the newest message. If no message was recorded, messages.get(-1) throws.
     */
    private static JSONObject lastParams() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = UnityPlayer.getMessages();
        return new JSONObject(messages.get(messages.size() - 1)).getJSONObject("params");
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any bridge call, for the bridge code that reads UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = activity;
        // A LinkedHashMap keeps coins before gems in insertion order.
        Map<String, String> catalogue = new LinkedHashMap<String, String>();
        catalogue.put("coins", "0.99 USD");
        catalogue.put("gems", "4.99 USD");
        VirtualStore.setCatalogue(catalogue);
        // Store results go back to the "store" object group and its "StoreHandler" handler class.
        VirtualStore.setVirtualStoreCallback(new VirtualStoreCallbackProxy("store", "StoreHandler"));
        VirtualStore.setSubscriptionStatusCallback(new SubscriptionStatusCallbackProxy("store", "StoreHandler"));

        BannerAdsBridge.registerBannerAd("main-menu", "BOTTOM_CENTER", "BANNER", true);
        BannerAdsBridge.loadBannerAd("main-menu", "{\"objectGroupId\":\"ads\",\"handlerClass\":\"BannerHandler\"}");
        // The load's message carries the banner's ObjectManager id, which hide and getObject use.
        String bannerId = lastParams().getString("objectId");
        BannerAdsBridge.BannerAdResponse.hide(bannerId);
        shadowOf(Looper.getMainLooper()).idle();
        Object banner = ObjectManager.getInstance().getObject(bannerId);
        System.out.println("Banner " + bannerId + " hidden: "
                + (((galnofen.android.bannerad.BannerAdResponse) banner).getBannerAdView().getVisibility() != 0));

        FacebookBridge.loginForRead("[\"email\"]");
        FacebookBridge.executeApi("me", "{\"fields\":\"name\"}", "[\"email\"]", "GET", "{\"call\":1}");
        // Runs the login and API call that were posted to the main thread before the requests are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Facebook logged in: " + FacebookBridge.isLoggedIn() + ", requests: " + Facebook.getRequests());

        VirtualStoreBridge.queryProducts("[\"coins\",\"gems\"]");
        // Reads index 1 of the products, the second id asked for, which is gems.
        String gemsId = lastParams().getJSONArray("products").getJSONObject(1).getString("objectId");
        System.out.println("Price of object " + gemsId + ": " + VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(gemsId));

        System.out.println("Unity received:");
        for (String message : UnityPlayer.getMessages()) {
            System.out.println("  " + message);
        }
    }
}
