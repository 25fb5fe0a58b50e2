/*
 * Stand-in for the ad service's Android SDK (com.inmobi.androidsdk), which is not served. It fetches
 * no ad: a load reports loaded, and the ad is a plain solid placeholder.
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onShowAdScreen(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onAdRequestLoaded(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onLeaveApplication(IMAdView adView);
}
