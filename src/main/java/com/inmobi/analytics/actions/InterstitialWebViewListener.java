/*
 * Receives web view events for IMAnalyticsInterstitial and acts only on leaving the application,
 * which it passes to the interstitial's listener as LISTENER_EVENT_ACTION_LEAVE. Every other event
 * is ignored here, since show, close and ready reach the interstitial through the messages
 * registered on the web view.
 */
package com.inmobi.analytics.actions;

import com.inmobi.commons.internal.Log;
import com.inmobi.re.container.IMWebView;
import com.inmobi.re.container.mraidimpl.ResizeDimensions;

/*
 * @hide
 */
class InterstitialWebViewListener implements IMWebView.IMWebViewListener {
    /**
     * The interstitial whose listener receives the leave event.
     */
    private final IMAnalyticsInterstitial interstitial;

    InterstitialWebViewListener(IMAnalyticsInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onShowAdScreen() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onDismissAdScreen() {
    }

    @Override
    public void onResize(ResizeDimensions dimension) {
    }

    @Override
    public void onResizeClose() {
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onExpandClose() {
    }

    @Override
    public void onLeaveApplication() {
        Log.debug("InMobiAnalyticsSDK_3.8.1", "Giving onLeave Callback to publisher");

        interstitial.performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_ACTION_LEAVE,
                                                 null, null);
    }
}
