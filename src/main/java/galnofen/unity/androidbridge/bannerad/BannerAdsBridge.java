/*
 * Keeps per-feed banner layout settings for a Unity host and drives banner views on the Android UI
 * thread. Settings live in a static map keyed by feed id. The key "_" is reserved for the default
 * that getBannerAdMetadata falls back to, and the register, set and setDefault calls write to this
 * map. loadBannerAd passes a JSON cargo to the banner library. The nested response class looks up
 * a loaded banner by ObjectManager id and shows, hides or detaches its view. getAdContainer adds a
 * single full-screen RelativeLayout over the activity content the first time it is called.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdsBridge {

    /**
     * Created once by getAdContainer and reused after that. Creating it adds a view to the
     * activity, so the first call belongs on the UI thread.
     */
    private static RelativeLayout adContainer;
    /**
     * Maps feed id to layout settings, with the entry under "_" as the default. Entries are stored
     * as given, so a second registerBannerAd for the same feed id replaces the first.
     */
    private static Map<String, BannerAdMetadata> bannerAdMetadatas = new HashMap<String, BannerAdMetadata>();

    public static RelativeLayout getAdContainer() {
        // Built only on the first call; later calls return the same layout even if
        // UnityPlayer.currentActivity has changed since.
        if (BannerAdsBridge.adContainer == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            BannerAdsBridge.adContainer = new RelativeLayout(UnityPlayer.currentActivity);
            UnityPlayer.currentActivity.addContentView(BannerAdsBridge.adContainer, params);
            // Not marked clickable, so the full-screen overlay itself is not set to consume taps.
            BannerAdsBridge.adContainer.setClickable(false);
        }

        return BannerAdsBridge.adContainer;
    }

    /**
     * An unknown feed id falls back to the default entry. If neither setDefaultBannerAd nor a
     * registration for that id has run, both lookups miss and the result is null.
     */
    public static BannerAdMetadata getBannerAdMetadata(String feedId) {
        BannerAdMetadata metadata = bannerAdMetadatas.get(feedId);
        if (metadata == null) {
            metadata = getDefaultBannerAdMetadata();
        }
        return metadata;

    }

    /**
     * Returns null until setDefaultBannerAd has stored an entry under "_".
     */
    public static BannerAdMetadata getDefaultBannerAdMetadata() {

        return bannerAdMetadatas.get("_");

    }

    /**
     * Parsing and loading run later on the UI thread. A malformed cargo is only printed, so no
     * load starts and the caller is not told.
     */
    public static void loadBannerAd(final String id, final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject cargoJson = new JSONObject(cargo);
                    BannerAds.loadBannerAd(id, cargoJson, UnityPlayer.currentActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always stores a fresh entry, replacing any earlier one for feedId. valueOf throws
     * IllegalArgumentException for a name outside the enum, such as "BOTTOM" instead of
     * "BOTTOM_CENTER", and then nothing is stored.
     */
    public static void registerBannerAd(String feedId, String bannerPosition, String bannerSize, boolean visible) {
        BannerAdMetadata metadata = new BannerAdMetadata();
        metadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
        metadata.bannerSize = BannerSize.valueOf(bannerSize);
        metadata.isVisible = visible;
        bannerAdMetadatas.put(feedId, metadata);
    }

    /**
     * Changes the existing entry in place, so code holding that metadata sees the new values; an
     * unregistered feedId is ignored. If the size name is invalid, the position has already been
     * changed before the throw.
     */
    public static void setBannerAd(String feedId, String bannerPosition, String bannerSize, boolean visible) {
        BannerAdMetadata metadata = bannerAdMetadatas.get(feedId);
        if (metadata != null) {
            metadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
            metadata.bannerSize = BannerSize.valueOf(bannerSize);
            metadata.isVisible = visible;
        }
    }

    /**
     * Works like registerBannerAd under the reserved key "_", the entry that getBannerAdMetadata
     * falls back to.
     */
    public static void setDefaultBannerAd(String bannerPosition, String bannerSize, boolean visible) {
        BannerAdMetadata metadata = new BannerAdMetadata();
        metadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
        metadata.bannerSize = BannerSize.valueOf(bannerSize);
        metadata.isVisible = visible;
        bannerAdMetadatas.put("_", metadata);
    }

    /**
     * Acts on banner responses that Unity refers to by ObjectManager id. An id that is unknown, or
     * that maps to another type, is ignored.
     */
    public static class BannerAdResponse {
        public static void hide(String objectId) {
            Object object = ObjectManager.getInstance().getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                final View adView = ((galnofen.android.bannerad.BannerAdResponse) object).getBannerAdView();
                if (adView != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The banner is hidden but still occupies layout space, unlike remove,
                            // which detaches it.
                            adView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

        }

        /**
         * Detaches the view from whatever parent holds it. A view with no parent at call time is
         * left alone.
         */
        public static void remove(String objectId) {
            Object object = ObjectManager.getInstance().getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                final View adView = ((galnofen.android.bannerad.BannerAdResponse) object).getBannerAdView();
                if (adView != null && adView.getParent() != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A second remove queued before this one ran finds no parent.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                        }
                    });
                }
            }

        }

        /**
         * Reverses hide only; it does not reattach a view that remove has detached.
         */
        public static void show(String objectId) {
            Object object = ObjectManager.getInstance().getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                final View adView = ((galnofen.android.bannerad.BannerAdResponse) object).getBannerAdView();
                if (adView != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        }
    }

    /**
     * Mutable settings record. isVisible starts as true, while size and position stay null until
     * assigned.
     */
    public static class BannerAdMetadata {
        public boolean isVisible = true;
        public BannerSize bannerSize;
        public BannerPosition bannerPosition;

    }

    /**
     * Names that Unity passes to valueOf must match these exactly, including case.
     */
    public enum BannerPosition {
        TOP_CENTER,
        BOTTOM_CENTER
    }
}
