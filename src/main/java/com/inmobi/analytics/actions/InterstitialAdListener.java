/*
 * Turns the ad interstitial's events into IMAnalyticsInterstitial messages. Show, dismiss and
 * loaded become MSG_ACTION_SHOW, MSG_ACTION_CLOSED and MSG_ACTION_READY on its handler, where the
 * state changes run. A failed load resets the state to INIT and reports INTERNAL_ERROR directly,
 * and leaving the application is passed straight to the listener.
 */
package com.inmobi.analytics.actions;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

/*
 * @hide
 */
class InterstitialAdListener implements IMAdInterstitialListener {
    private final IMAnalyticsInterstitial interstitial;

    InterstitialAdListener(IMAnalyticsInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onShowAdScreen(IMAdInterstitial adInterstitial) {
        interstitial.mHandler.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_SHOW).sendToTarget();
    }

    @Override
    public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
        interstitial.mHandler.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_CLOSED).sendToTarget();
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
        interstitial.mHandler.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_READY).sendToTarget();
    }

    @Override
    public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
        // The ad's own error code is not passed on; the listener receives INTERNAL_ERROR instead.
        interstitial.actionState = IMActionState.INIT;
        interstitial.performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_ACTION_FAILED,
                IMErrorCode.INTERNAL_ERROR, null);
    }

    @Override
    public void onLeaveApplication(IMAdInterstitial adInterstitial) {
        interstitial.performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_ACTION_LEAVE,
                                                 null, null);
    }
}
