/*
 * Stand-in for the ad service's commons library (com.inmobi.commons), which is not served: only
 * the members the analytics library calls, done with the platform's own calls.
 */
package com.inmobi.commons.internal;

import android.content.Context;
import android.view.Display;
import android.webkit.WebSettings;

public class InternalSDKUtil {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void initialize(Context appContext) {
        if (context == null) {
            context = appContext.getApplicationContext();
        }
    }

    /**
     * The device WebView's default user agent.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static int getDisplayRotation(Display display) {
        return display.getRotation();
    }
}
