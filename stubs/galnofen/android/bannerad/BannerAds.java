/*
 * Stand-in for the banner-ad library (galnofen.android.bannerad), which is not rebuilt here. It
 * fetches no ad: a banner is a plain solid orange shape of its size, laid out in the bridge's ad
 * container, and Unity is told its object id.
 */
package galnofen.android.bannerad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import galnofen.unity.androidbridge.bannerad.BannerAdsBridge;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge.BannerAdMetadata;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class BannerAds {

    /**
     * Lays the feed's banner out by its metadata and sends Unity "onBannerAdLoaded" with the
     * banner's object id and the cargo, to the object group and handler class the cargo names.
     * A feed with no metadata and no default loads nothing.
     */
    public static void loadBannerAd(String feedId, final JSONObject cargo, Activity activity) {
        BannerAdMetadata metadata = BannerAdsBridge.getBannerAdMetadata(feedId);
        if (metadata == null) {
            System.out.println("BannerAds: no banner layout for feed " + feedId);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        View banner = new View(activity);
        banner.setBackgroundColor(Color.rgb(255, 143, 0));
        banner.setVisibility(metadata.isVisible ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(metadata.bannerSize.width * density), Math.round(metadata.bannerSize.height * density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(metadata.bannerPosition == BannerAdsBridge.BannerPosition.TOP_CENTER
                ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        BannerAdsBridge.getAdContainer().addView(banner, params);

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("objectId", ObjectManager.getInstance().retainObject(new BannerAdResponse(banner)));
        result.put("cargo", cargo);
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(cargo.optString("objectGroupId"),
                cargo.optString("handlerClass"), "onBannerAdLoaded", "BannerAdCallback", result));
    }
}
