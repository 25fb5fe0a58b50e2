/*
 * Fetches an action from the analytics server and shows it full-screen, choosing the path by type.
 * An "ad" action goes through an IMAdInterstitial, a "custom" action is handed to the listener as
 * its CDATA text, and other actions with a CDATA block are loaded as HTML into an
 * AnalyticsWebView. actionState goes from INIT to LOADING in loadAction, to READY on
 * MSG_ACTION_READY and to ACTIVE when shown. It returns to INIT when the action is closed, when a
 * load fails, or when a custom action or an action without CDATA arrives. Events come back through
 * mHandler messages or performCallbackNotification, which calls the listener on the UI thread.
 */
package com.inmobi.analytics.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMAnalyticsPingType;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.container.AnalyticsWebView;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.net.AnalyticsNetwork;
import com.inmobi.analytics.net.AnalyticsNetworkCommon;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;
import com.inmobi.re.container.IMWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IMAnalyticsInterstitial {
    private IMAdInterstitial adInterstitial;
    /**
     * Ids of the messages mHandler handles; the web view and InterstitialAdListener post them.
     */
    protected static final int MSG_ACTION_CLOSED = 401;
    protected static final int MSG_ACTION_READY = 402;
    protected static final int MSG_ACTION_SHOW = 403;
    protected static final int MSG_ACTION_CALLBACK = 404;
    /**
     * Event ids for performCallbackNotification, each mapped to one listener method.
     */
    protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
    protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
    protected static final int LISTENER_EVENT_SHOW_ACTION_SCREEN = 102;
    protected static final int LISTENER_EVENT_DISMISS_ACTION_SCREEN = 103;
    protected static final int LISTENER_EVENT_CUSTOM_ACTION = 105;
    protected static final int LISTENER_EVENT_ACTION_LEAVE = 106;
    private IMAnalyticsInterstitialListener listener;
    private Map<String, String> requestParams = new HashMap<String, String>();
    protected IMAnalyticsActionPrivate newAction;
    protected Activity mActivity;
    protected String mAppId;
    private long accountId;
    protected AnalyticsWebView maWebView;
    protected IMActionState actionState = IMActionState.INIT;
    /**
     * Maps an event name to the app's callback. The map goes with each action request and is set
     * on each new web view, whose page events are matched against it in MSG_ACTION_CALLBACK.
     */
    Map<String, IMAnalyticsCallback> callbacks = new HashMap<String, IMAnalyticsCallback>();
    /**
     * Set when the app's callback receives an accepted response, and cleared when an ad or page
     * action starts loading; registerPing sends web-view goal pings only while it is true.
     */
    protected AtomicBoolean isGivenCallback = new AtomicBoolean(false);

    public IMAnalyticsInterstitial(Activity activity, String appId, long accountId) {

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
     * Runs the app's callback on the UI thread. An accepted response also sets isGivenCallback,
     * which later lets registerPing forward goal pings for this action.
     */
    final void dispatchActionResponse(final IMAnalyticsCallback callback,
                                      final IMAnalyticsActionResponse actionResponse) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionResponse.getAcceptorReject()) {
                    isGivenCallback.set(true);
                    callback.onAcceptAction(actionResponse);
                } else {
                    callback.onRejectAction(actionResponse);
                }
            }
        });
    }

    public void addIMAnalyticsCallback(String eventName,
                                       IMAnalyticsCallback callback) {
        // One callback per event name; adding the same name again replaces the earlier callback.
        callbacks.put(eventName, callback);
    }

    public IMActionState getActionState() {
        return actionState;
    }

    /*
     * this gives the actual actions to show depending on corresponding actions from the newaction
     */
    protected void loadA(IMAnalyticsActionPrivate newAction) {
        // actionState is still LOADING on entry. Each branch either leaves it for a later mHandler
        // message to advance or resets it to INIT.
        if (newAction == null)
            return;
        // Each shown action gets a fresh web view: it shows a page action, and the close message
        // uses it for an ad too. A custom action is not shown, so it gets none.
        if (!newAction.getActionType().equals("custom")) {
            maWebView = new AnalyticsWebView(mActivity, webViewListener, true, false);
            maWebView.setEventsCallBacksMap(callbacks);
        }

        // Each ad action gets a new IMAdInterstitial. Its events come back through
        // InterstitialAdListener, so READY follows onAdRequestLoaded.
        if (newAction.getActionType().equals("ad")) {
            // Cleared so that an acceptance from an earlier action does not let goal pings through
            // for this one.
            isGivenCallback.set(false);
            String pid = newAction.getNetworkId();

            if (null == pid) {
                pid = InMobi.getAppId();
            }

            this.adInterstitial = new IMAdInterstitial(this.mActivity, pid);
            adInterstitial.setIMAdInterstitialListener(adListener);
            IMAdRequest adRequest = new IMAdRequest();
            adRequest.setRequestParams(requestParams);
            adInterstitial.loadNewAd(adRequest);

        } else if (newAction.getActionType().equals("custom")) {
            // A custom action ends loading here: nothing is shown, the listener gets the CDATA
            // text, and registerPing sends pings from the action's own URLs.
            actionState = IMActionState.INIT;
            maWebView = null;
            performCallbackNotification(LISTENER_EVENT_CUSTOM_ACTION, null,
                    newAction.getCdataBlock());

        } else if (newAction.getCdataBlock() != null) {
            // Other action types need a CDATA block. Actions without one are dropped without
            // notifying the listener, and the state returns to INIT.
            String dummyBaseUrl = "http://localhost/";
            // Clears isGivenCallback, then hands over the message templates. The web view sends
            // MSG_ACTION_CALLBACK, whose obj is cast to IMAnalyticsActionResponse, when the page
            // raises a callback, and MSG_ACTION_READY when the page finishes loading.
            maWebView.setActionPrivate(newAction);
            isGivenCallback.set(false);
            maWebView.requestOnUserCallback(
                    mHandler.obtainMessage(MSG_ACTION_CALLBACK));
            maWebView.requestOnPageFinishedCallback(
                    mHandler.obtainMessage(MSG_ACTION_READY));
            maWebView.loadDataWithBaseURL(dummyBaseUrl, newAction.getCdataBlock(),
                    "text/html", null, null);
        } else {
            actionState = IMActionState.INIT;
        }
    }


    public void loadAction() {
        Log.debug("InMobiAnalyticsSDK_3.8.1", " ");

        android.util.Log.e("InMobiAnalyticsSDK_3.8.1", ">>>> Start loading Actions <<<<");

        // A refused request only reports a failure to the listener and leaves the state unchanged.
        // READY is not refused, so a loaded but unshown action can be replaced.
        if (actionState == IMActionState.LOADING) {
            android.util.Log.v("InMobiAnalyticsSDK_3.8.1", "Action download in progress");

            performCallbackNotification(
                    LISTENER_EVENT_ACTION_FAILED, IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
        } else if (actionState == IMActionState.ACTIVE
                    || actionState == IMActionState.AWAITING_ACTION) {
                android.util.Log.v("InMobiAnalyticsSDK_3.8.1", "Action is in either active or awaiting_action state");

                performCallbackNotification(
                        LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INVALID_REQUEST, null);
            } else {
                actionState = IMActionState.LOADING;
                // Unlike the banner, the request carries the callbacks map.
                new AnalyticsNetwork(mActivity).requestAction(httpCallback, mAppId, Long.toString(accountId), callbacks);
            }
    }

    /**
     * errorCode is read only for the failed event, and customData only for the custom event; with
     * no listener set, the event is dropped.
     */
    protected void performCallbackNotification(final int eventId, final IMErrorCode errorCode,
                                               final String customData) {
        if (listener != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    switch (eventId) {
                        case LISTENER_EVENT_ACTION_LOADED:
                            listener.onActionLoaded(IMAnalyticsInterstitial.this);
                            break;
                        case LISTENER_EVENT_ACTION_FAILED:
                            listener.onActionFailed(IMAnalyticsInterstitial.this, errorCode);
                            break;
                        case LISTENER_EVENT_SHOW_ACTION_SCREEN:
                            listener.onShowActionScreen(IMAnalyticsInterstitial.this);
                            break;
                        case LISTENER_EVENT_DISMISS_ACTION_SCREEN:
                            listener.onDismissActionScreen(IMAnalyticsInterstitial.this);
                            break;
                        case LISTENER_EVENT_CUSTOM_ACTION:
                            listener.onCustomActionLoaded(IMAnalyticsInterstitial.this, customData);
                            break;
                        case LISTENER_EVENT_ACTION_LEAVE:
                            listener.onLeaveApplication(IMAnalyticsInterstitial.this);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * For a custom action, the URL matching the ping type is pinged; for example, IMPRESSION sends
     * getIUrl, and a type whose URL is null sends nothing. Other actions go through the web view
     * only after an accepted callback, and every type except GOAL_SUCCESS passes false to
     * sendGoalPing.
     */
    public void registerPing(IMAnalyticsPingType pingType) {
        try {

            if (null != newAction && newAction.getActionType().equals("custom")) {
                if (pingType == IMAnalyticsPingType.CLICK && newAction.getCUrl() != null) {
                    AnalyticsPingQueue.getInstance().processPing(newAction.getCUrl());
                } else if (pingType == IMAnalyticsPingType.IMPRESSION && newAction.getIUrl() != null) {
                    AnalyticsPingQueue.getInstance().processPing(newAction.getIUrl());
                } else if (pingType == IMAnalyticsPingType.GOAL_SUCCESS && newAction.getGsUrl() != null) {
                    AnalyticsPingQueue.getInstance().processPing(newAction.getGsUrl());
                } else if (pingType == IMAnalyticsPingType.GOAL_FAILURE && newAction.getGfUrl() != null) {
                    AnalyticsPingQueue.getInstance().processPing(newAction.getGfUrl());
                }
            } else if (maWebView != null && isGivenCallback.get()) {
                maWebView.sendGoalPing(pingType == IMAnalyticsPingType.GOAL_SUCCESS);
                mHandler.obtainMessage(405).sendToTarget();
            }
        } catch (Exception e) {
            // Any exception is only logged, so the caller never learns that a ping failed.
            Log.debug("InMobiAnalyticsSDK_3.8.1", "Error in registerPing", e);
        }
    }

    public void removeIMAnalyticsCallback(String eventName) {
        callbacks.remove(eventName);
    }

    public void setIMAnalyticsInterstitialListener(
            IMAnalyticsInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Ad actions call show() with no state check. Other actions need READY; otherwise the
     * IllegalStateException is caught and logged below, and the caller sees no error. For example,
     * a custom action leaves the state INIT, so showing it only logs. A call before any reply has
     * been parsed fails on a null newAction and is also only logged.
     */
    public void showAction() {
        try {
            Log.debug("InMobiAnalyticsSDK_3.8.1", "Showing the interstitial action");

            if (newAction.getActionType().equals("ad")) {
                adInterstitial.show();
            } else {
                if (actionState != IMActionState.READY) {
                    throw new IllegalStateException(
                            "Interstitial action is not in the 'READY' state. Current state: " + actionState);
                }

                // The web view posts MSG_ACTION_CLOSED and MSG_ACTION_SHOW back to mHandler, which
                // moves the state back to INIT and to ACTIVE.
                maWebView.requestOnInterstitialClosed(
                        mHandler.obtainMessage(MSG_ACTION_CLOSED));
                maWebView.requestOnInterstitialShown(
                        mHandler.obtainMessage(MSG_ACTION_SHOW));
                maWebView
                        .changeContentAreaForInterstitials(true);
            }
        } catch (Exception e) {
            Log.debug("InMobiAnalyticsSDK_3.8.1", "Error opening the interstital action", e);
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
            try {
                // An empty reply resets the state to INIT and reports INTERNAL_ERROR. A null reply
                // throws in the else branch and is logged and reported through notifyError.
                if (jsonObject != null && jsonObject.length() == 0) {
                    actionState = IMActionState.INIT;
                    performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
                } else {
                    // The reply is copied through its string form before parsing, and loadA then
                    // picks the path by action type.
                    newAction = new IMAnalyticsActionPrivate(new JSONObject(jsonObject.toString()));
                    loadA(newAction);
                }
            } catch (Exception e) {
				Log.debug("InMobiAnalyticsSDK_3.8.1", "Unknown error occured during action download", e);
                notifyError(e);
            }
        }
    };

    /**
     * Uses the looper of the thread that constructs the interstitial, so the state changes made on
     * close, ready and show run there.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTION_CLOSED: {
                    // Restores the content area and detaches the close listener before the
                    // impression ping. Back in INIT, a later loadAction goes through.
                    actionState = IMActionState.INIT;
                    maWebView.changeContentAreaForInterstitials(false);
                    performCallbackNotification(LISTENER_EVENT_DISMISS_ACTION_SCREEN,
                            null, null);
                    maWebView.removeOnInterstitialCloseListener();

                    if(null == newAction){
                    	break;
                    }
                    
                    // Each close pings the action's impression URL when it has one, for ad and
                    // page actions alike.
                    if (newAction.getIUrl() != null) {
                        AnalyticsPingQueue.getInstance().processPing(newAction.getIUrl());
                    }

                    break;
                }

                case MSG_ACTION_READY: {
                    // showAction requires this READY state for non-ad actions, so it is set
                    // before the listener, which may call showAction at once.
                    actionState = IMActionState.READY;
                    performCallbackNotification(LISTENER_EVENT_ACTION_LOADED, null,
                            null);

                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Interstitial loaded successfully");

                    break;
                }

                case MSG_ACTION_SHOW: {
                    // The CDATA text is passed as customData, but performCallbackNotification
                    // reads customData only for the custom event.
                    performCallbackNotification(LISTENER_EVENT_SHOW_ACTION_SCREEN,
                            null, newAction.getCdataBlock());
                    // ACTIVE makes loadAction calls fail with INVALID_REQUEST until it is closed.
                    actionState = IMActionState.ACTIVE;
                    break;
                }

                case MSG_ACTION_CALLBACK: {
                    // This is the map loadA set on the web view from callbacks.
                    Map<String, IMAnalyticsCallback> callbackMap = maWebView
                            .getEventsCallBacksMap();
                    IMAnalyticsActionResponse response = (IMAnalyticsActionResponse) msg.obj;
                    // The event name is read from the page's JSON under the "event" key; a name
                    // with no registered callback is only logged.
                    String eventName = response.getJson().optString("event");

                    if (callbackMap.containsKey(eventName)) {
                        final IMAnalyticsCallback imCallback = callbackMap.get(eventName);
                        Log.debug("InMobiAnalyticsSDK_3.8.1", "Event generated:" + response.getJson());

                        // The web view's response carries the page's JSON and its accept flag.
                        dispatchActionResponse(imCallback, response);
                    } else {
                        Log.debug("InMobiAnalyticsSDK_3.8.1", "No event defined for this callback");
                    }
                }
            }

            return true;
        }
    });

    /**
     * Both listeners keep this instance and drive it through mHandler and
     * performCallbackNotification; loadA passes webViewListener to each new web view.
     */
    private IMAdInterstitialListener adListener = new InterstitialAdListener(this);

    IMWebView.IMWebViewListener webViewListener = new InterstitialWebViewListener(this);

}
