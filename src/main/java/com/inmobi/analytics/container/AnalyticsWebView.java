/*
 * Hosts an analytics action in an IMWebView and turns the page's accept or reject call into one
 * message for the caller. The caller first stores the action with setActionPrivate and a target
 * Message with requestOnUserCallback. acceptAction and rejectAction then pass the page's JSON to
 * dispatchResponse, which wraps it with the action type and sends the Message. sendGoalPing pings
 * the action's success or failure URL.
 */
package com.inmobi.analytics.container;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.inmobi.analytics.actions.IMAnalyticsActionResponse;
import com.inmobi.analytics.actions.IMAnalyticsCallback;
import com.inmobi.re.container.IMWebView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AnalyticsWebView extends IMWebView {

    private static final long serialVersionUID = 4919244371898725209L;

    private IMAnalyticsActionPrivate actionPrivate;
    private Message                  userCallbackMessage;
    /**
     * Set when the first response goes out and never cleared, so later accept or reject calls on
     * this view are dropped.
     */
    private AtomicBoolean            responseSent;
    private Map<String, IMAnalyticsCallback> eventsCallBacksMap;

    public AnalyticsWebView(Context context, IMWebViewListener listener,
            boolean isInterstitialAd, boolean isBanner) {
        super(context, listener, isInterstitialAd, isBanner);
        responseSent = new AtomicBoolean(false);
    }

    /**
     * Parses json before the checks, so malformed text falls into the empty catch and nothing is
     * sent. A missing action or Message also sends nothing and leaves responseSent false, so a
     * later call can still respond.
     */
    private void dispatchResponse(String json, boolean accepted) {
    	try
    	{
        JSONObject nativeEventJSON = new JSONObject(json);
        if ((null != actionPrivate) && (null != userCallbackMessage)
                && (!responseSent.get())) {
            responseSent.set(true);
            IMAnalyticsActionResponse response = new IMAnalyticsActionResponse(
                    actionPrivate.getActionType());

            response.setJson(nativeEventJSON);
            response.setAcceptorReject(accepted);

            userCallbackMessage.obj = response;
            userCallbackMessage.sendToTarget();
        }
    	}
		catch (Exception e){}
    }

    @Override
    public void acceptAction(String json) {
        Log.d("InMobiAnalyticsSDK_3.8.1", json);
        dispatchResponse(json, true);

    }

    public void changeContentAreaForInterstitials(boolean stretch) {
        mInterstitialController.changeContentAreaForInterstitials(stretch);
    }

    @Override
    public void rejectAction(String json) {
        Log.d("InMobiAnalyticsSDK_3.8.1", json);
        dispatchResponse(json, false);
    }

    public void requestOnUserCallback(Message msg) {
        userCallbackMessage = msg;
    }

    /**
     * A true flag pings getGsUrl and false pings getGfUrl; with no action set, no ping goes out.
     */
    public void sendGoalPing(boolean isSuccess) {
        if (isSuccess && null != actionPrivate) {
            sendasyncPing(actionPrivate.getGsUrl());
        }else if (null != actionPrivate){
            sendasyncPing(actionPrivate.getGfUrl());
        }
    }

    public Map<String, IMAnalyticsCallback> getEventsCallBacksMap() {
        return eventsCallBacksMap;
    }

    public void setEventsCallBacksMap(Map<String, IMAnalyticsCallback> eventsCallBacksMap) {
        this.eventsCallBacksMap = eventsCallBacksMap;
    }

    public void setActionPrivate(IMAnalyticsActionPrivate actionPrivate) {
        this.actionPrivate = actionPrivate;
    }

}
