/*
 * Stand-in for the ad service's SDK entry (com.inmobi.commons), which is not served: it keeps the
 * app id that the app sets.
 */
package com.inmobi.commons;

public class InMobi {
    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
