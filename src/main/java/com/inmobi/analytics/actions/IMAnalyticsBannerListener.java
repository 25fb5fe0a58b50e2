package com.inmobi.analytics.actions;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;

/**
 * Implemented by the app to follow a banner action; every call comes on the UI thread.
 */
public interface IMAnalyticsBannerListener {
    void onActionLoaded(IMAnalyticsBanner banner);

    void onActionFailed(IMAnalyticsBanner banner, IMErrorCode errorCode);

    void onShowActionScreen(IMAnalyticsBanner banner);

    void onDismissActionScreen(IMAnalyticsBanner banner);

    void onLeaveApplication(IMAnalyticsBanner banner);
}
