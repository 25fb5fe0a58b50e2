/*
 * Stand-in for the ad service's commons logger (com.inmobi.commons), which is not served: it
 * writes to android.util.Log at debug level.
 */
package com.inmobi.commons.internal;

public class Log {
    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, message, throwable);
    }
}
