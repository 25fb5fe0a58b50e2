package com.inmobi.analytics.actions;

/**
 * Implemented by the app for an event of an interstitial's web page; it gets the page's accept or
 * reject with the JSON the page sent.
 */
public interface IMAnalyticsCallback {
    void onAcceptAction(IMAnalyticsActionResponse response);

    void onRejectAction(IMAnalyticsActionResponse response);
}
