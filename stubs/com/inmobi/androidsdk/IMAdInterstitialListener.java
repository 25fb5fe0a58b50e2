/*
 * Stand-in for the ad service's Android SDK (com.inmobi.androidsdk), which is not served. It fetches
 * no ad: a load reports loaded, and the ad is a plain solid placeholder.
 */
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
    void onShowAdScreen(IMAdInterstitial adInterstitial);

    void onDismissAdScreen(IMAdInterstitial adInterstitial);

    void onAdRequestLoaded(IMAdInterstitial adInterstitial);

    void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode);

    void onLeaveApplication(IMAdInterstitial adInterstitial);
}
