/*
 * Stand-in for the banner-ad library (galnofen.android.bannerad), which is not rebuilt here. It
 * fetches no ad: a banner is a plain solid orange shape of its size, laid out in the bridge's ad
 * container, and Unity is told its object id.
 */
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {
    private final View bannerAdView;

    public BannerAdResponse(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }
}
