/*
 * Stand-in for the ad service's Android SDK (com.inmobi.androidsdk), which is not served. It fetches
 * no ad: a load reports loaded, and the ad is a plain solid placeholder.
 */
package com.inmobi.androidsdk;

import java.util.Map;

public class IMAdRequest {
    public enum ErrorCode {
        NO_FILL
    }

    private Map<String, String> requestParams;

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }
}
