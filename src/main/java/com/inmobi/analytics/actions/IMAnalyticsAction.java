package com.inmobi.analytics.actions;

/**
 * The states, error codes and ping types shared by the interstitial and banner actions.
 */
public class IMAnalyticsAction {

    public enum IMActionState {
        INIT, LOADING, READY, ACTIVE, AWAITING_ACTION
    }

    public enum IMErrorCode {
        ACTION_DOWNLOAD_IN_PROGRESS, INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, NETWORK_ERROR
    }

    public enum IMAnalyticsPingType {
        CLICK, IMPRESSION, GOAL_SUCCESS, GOAL_FAILURE
    }
}
