package com.inmobi.analytics.actions;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;

/**
 * Implemented by the app to follow an interstitial action; every call comes on the UI thread.
 */
public interface IMAnalyticsInterstitialListener {
    void onActionLoaded(IMAnalyticsInterstitial interstitial);

    void onActionFailed(IMAnalyticsInterstitial interstitial, IMErrorCode errorCode);

    void onShowActionScreen(IMAnalyticsInterstitial interstitial);

    void onDismissActionScreen(IMAnalyticsInterstitial interstitial);

    void onCustomActionLoaded(IMAnalyticsInterstitial interstitial, String customData);

    void onLeaveApplication(IMAnalyticsInterstitial interstitial);
}
