/*
 * Holds one reply to an action: a type string fixed at construction, a JSON payload and an accept
 * flag that IMAnalyticsInterstitial.dispatchActionResponse reads to pick onAcceptAction or
 * onRejectAction.
 */
package com.inmobi.analytics.actions;

import org.json.JSONObject;

public class IMAnalyticsActionResponse {

    /**
     * Starts false, so a response counts as a rejection until setAcceptorReject(true) is called.
     */
    private boolean accepted;

    private JSONObject myResponse;

    private String myResponseType;

    public IMAnalyticsActionResponse(String type) {
        myResponseType = type;
    }

    public boolean getAcceptorReject() {
        return accepted;
    }

    public String getActionType() {
        return myResponseType;
    }

    public JSONObject getJson() {
        return myResponse;
    }

    public void setAcceptorReject(boolean arg) {
        accepted = arg;
    }

    public void setJson(JSONObject json) {
        myResponse = json;
    }
}
