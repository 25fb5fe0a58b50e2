/*
 * Fetches an action from the analytics server and, when its type is "ad", shows it as an IMAdView
 * that fills this layout. loadAction marks the state LOADING and sends the request. httpCallback
 * resets the state to INIT and passes the parsed action to loadA, which builds the ad view once
 * and reloads it on later actions. Ad view events reach the listener on the UI thread through
 * performCallbackNotification. Refreshing is driven by message 500 on mHandler: each tick reloads
 * when the banner is visible and queues the next tick, attaching to a window restarts the schedule
 * and detaching cancels it.
 */
package com.inmobi.analytics.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.net.AnalyticsNetwork;
import com.inmobi.analytics.net.AnalyticsNetworkCommon;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IMAnalyticsBanner extends RelativeLayout {

    private IMAdRequest adRequest;
    private IMAdView adView;
    private long accountId;
    /**
     * Event ids for performCallbackNotification; each one maps to a single listener method, and an
     * unknown id is ignored.
     */
    protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
    protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
    protected static final int LISTENER_EVENT_ACTION_SHOW = 102;
    protected static final int LISTENER_EVENT_ACTION_DISMISS = 103;
    protected static final int LISTENER_EVENT_ACTION_LEAVE = 104;
    private IMAnalyticsBannerListener listener;
    /**
     * Extra parameters for every ad request; the same map is set on the one IMAdRequest that loadA
     * builds.
     */
    private Map<String, String> requestParams = new HashMap<String, String>();
    /**
     * The last action parsed from a server reply, replaced on each non-empty response.
     */
    protected IMAnalyticsActionPrivate newAction;
    protected Activity mActivity;
    protected String mAppId;
    /**
     * LOADING from loadAction until httpCallback answers; while LOADING, a second loadAction is
     * refused.
     */
    protected IMActionState actionState = IMActionState.INIT;
    /**
     * Seconds between automatic reloads, 60 by default; setRefreshInterval accepts only
     * REFRESH_OFF or values of 20 and up.
     */
    int refreshInterval = 60;
    public static final int REFRESH_OFF = -1;

    public IMAnalyticsBanner(Activity activity, String appId, long accountId) {
        super(activity);

        // A null activity or app id throws NullPointerException with a message naming the
        // argument.
        if (activity == null) {
            throw new NullPointerException("activity cannot be null");
        }

        if (appId == null) {
            throw new NullPointerException("appid cannot be null");
        }

        mActivity = activity;
        mAppId = appId;
        this.accountId = accountId;
        requestParams.put("tp", "c_imltvp");
        // Writes a static field shared by all instances, so each banner or interstitial
        // constructor sets it again.
        AnalyticsUtils.WEBVIEW_USERAGENT =
                InternalSDKUtil.getUserAgent(mActivity.getApplicationContext());
    }

    /**
     * Replaces any pending refresh so that only one message 500 is ever queued. With
     * refreshInterval 60, the next load fires 60000 ms later; with REFRESH_OFF none is queued.
     */
    private void scheduleRefresh() {
        if (mHandler.hasMessages(500)) {
            mHandler.removeMessages(500);
        }

        if (refreshInterval != REFRESH_OFF) {
            mHandler.sendEmptyMessageDelayed(500, refreshInterval
                    * 1000);
        }
    }

    /*
     * this gives the actual actions to show depending on corresponding actions from the newaction
     */
    protected void loadA(IMAnalyticsActionPrivate newAction) {
        // A banner shows only "ad" actions; a null action or any other type leaves the current
        // view unchanged.
        if (newAction == null || !newAction.getActionType().equals("ad")) {
            return;
        }

        // The view and request are built only for the first ad action, so a later action's network
        // id or ad unit does not change the existing view.
        if (adView == null) {
            String pid = newAction.getNetworkId();

            // Falls back to the SDK-wide app id when the action names no network id.
            if (null == pid) {
                pid = InMobi.getAppId();
            }

            adView = new IMAdView(mActivity, newAction.getBannerAdUnit(), pid);
            adView.setIMAdListener(adListener);
            // The view's own refresh is turned off, so reloading stays driven by this banner's
            // handler.
            adView.setRefreshInterval(REFRESH_OFF);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(adView, lp);

            adRequest = new IMAdRequest();
            adRequest.setRequestParams(requestParams);
        }

        // adRequest is created together with adView, so from the first ad action on, every ad
        // action reloads the same view.
        if (null != adRequest) {
            adView.loadNewAd(adRequest);
        }
    }

    /*
     * requests a new action from the server
     */
    public void loadAction() {
        Log.debug("InMobiAnalyticsSDK_3.8.1", " ");

        android.util.Log.e("InMobiAnalyticsSDK_3.8.1", ">>>> Start loading Actions <<<<");

        // A call made while a request is outstanding sends nothing and reports
        // ACTION_DOWNLOAD_IN_PROGRESS; when a listener is set, that failure also restarts the
        // refresh timer.
        if (actionState == IMActionState.LOADING) {
            android.util.Log.v("InMobiAnalyticsSDK_3.8.1", "Action download in progress");

            performCallbackNotification(
                    LISTENER_EVENT_ACTION_FAILED, IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
            return;
        }

        actionState = IMActionState.LOADING;
        // Drops any queued tick. When loadAction was called from the tick itself, the handler
        // queues the next one right afterwards.
        mHandler.removeMessages(500);

        // The account id is sent as its decimal string; the reply arrives through httpCallback.
        new AnalyticsNetwork(mActivity).requestAction(httpCallback, mAppId, Long.toString(accountId), null);
    }

    /**
     * Runs the event on the UI thread. With no listener set, nothing happens, including the timer
     * restart for loaded and failed events. errorCode is read only for the failed event, and
     * customData is not read at all.
     */
    protected void performCallbackNotification(final int eventId, final IMErrorCode errorCode,
                                               final String customData) {
        if (listener != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    switch (eventId) {
                        case LISTENER_EVENT_ACTION_LOADED:
                            // Loaded and failed events restart the timer, so the next reload comes
                            // refreshInterval seconds after the outcome.
                            scheduleRefresh();
                            listener.onActionLoaded(IMAnalyticsBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_FAILED:
                            scheduleRefresh();
                            listener.onActionFailed(IMAnalyticsBanner.this, errorCode);
                            break;
                        case LISTENER_EVENT_ACTION_SHOW:
                            listener.onShowActionScreen(IMAnalyticsBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_DISMISS:
                            listener.onDismissActionScreen(IMAnalyticsBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_LEAVE:
                            listener.onLeaveApplication(IMAnalyticsBanner.this);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void setIMAnalyticsBannerListener(IMAnalyticsBannerListener listener) {
        this.listener = listener;
    }

    /**
     * REFRESH_OFF stops refreshing at once. Any other value below 20 throws
     * IllegalArgumentException and keeps the old interval. A valid value restarts the timer from
     * now; for example, 30 queues a reload 30000 ms later.
     */
    public void setRefreshInterval(int intervalInSeconds) {
        if(intervalInSeconds == REFRESH_OFF) {
            refreshInterval = REFRESH_OFF;
            mHandler.removeMessages(500);
        } else {
            if (intervalInSeconds < 20) {
                throw new IllegalArgumentException("Refresh Interval cannot be less than 20 seconds.");
            }

            refreshInterval = intervalInSeconds;
            scheduleRefresh();
        }
    }

    private AnalyticsNetworkCommon.HttpRequestCallback httpCallback = new AnalyticsNetworkCommon.HttpRequestCallback() {
        public void notifyError(Exception e) {
            // Resetting to INIT lets the next loadAction go through after a network error.
            actionState = IMActionState.INIT;
            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
        }

        @Override
        public void notifyResponse(JSONObject jsonObject) {
            // The reply ends the request, so a later loadAction or refresh goes through.
            actionState = IMActionState.INIT;
            try {
                // An empty JSON object means no action and is reported as INTERNAL_ERROR. A null
                // reply goes to the else branch, where the call on it throws, and the catch
                // reports the same error through notifyError.
                if (jsonObject != null && jsonObject.length() == 0) {
                    performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
                } else {
                    // The reply is copied through its string form before it is parsed into an
                    // action.
                    newAction = new IMAnalyticsActionPrivate(new JSONObject(jsonObject.toString()));
                    loadA(newAction);
                }
            } catch (Exception e) {
                notifyError(e);
            }
        }
    };


    /**
     * Uses the looper of the thread that constructs the banner; message 500 is the only message it
     * handles.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 500: {
                    // A hidden banner skips the request but keeps ticking, so it reloads on the
                    // first tick after it becomes visible again.
                    if (IMAnalyticsBanner.this.getVisibility() == VISIBLE) {
                        IMAnalyticsBanner.this.loadAction();
                    }
                    // Queues the next tick even when loadAction refused the call as already in
                    // progress, so the cycle keeps going.
                    scheduleRefresh();

                    break;
                }
            }

            return true;
        }
    });

    /**
     * Loaded and failed ad events restart the timer here as well, so the refresh cycle keeps
     * running even with no listener set.
     */
    private IMAdListener adListener = new IMAdListener() {
        @Override
        public void onShowAdScreen(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_SHOW, null, null);
        }

        @Override
        public void onDismissAdScreen(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_DISMISS, null, null);
        }

        @Override
        public void onAdRequestLoaded(IMAdView adView) {
            scheduleRefresh();
            performCallbackNotification(LISTENER_EVENT_ACTION_LOADED, null, null);
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
            scheduleRefresh();
            // The ad view's error code is dropped; the listener receives a null error code.
            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, null, null);
        }

        @Override
        public void onLeaveApplication(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_LEAVE, null, null);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        // Reapplying the current interval queues a tick on attach; with REFRESH_OFF it only clears
        // the queue.
        setRefreshInterval(refreshInterval);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A banner out of its window, as when its activity finishes, stops refreshing until it is
        // attached again.
        mHandler.removeMessages(500);
        super.onDetachedFromWindow();
    }
}
