package com.inmobi.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The open session, kept in the app's SharedPreferences so that it outlives the process. A session
 * is open while a session id is stored.
 */
public class SessionInfo {
    private static final String PREFS = "inmobi_analytics_session";
    private static final String APP_ID = "app_id";
    private static final String SESSION_ID = "session_id";
    private static final String SESSION_TIME = "session_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void storeAppId(Context context, String appId) {
        prefs(context).edit().putString(APP_ID, appId).commit();
    }

    public static String getAppId(Context context) {
        return prefs(context).getString(APP_ID, null);
    }

    public static void storeSessionId(Context context) {
        prefs(context).edit().putString(SESSION_ID, UUID.randomUUID().toString()).commit();
    }

    /**
     * The session's start, in whole seconds as text like the events' other time stamps.
     */
    public static void storeFirstTime(Context context) {
        prefs(context).edit()
                .putString(SESSION_TIME, Long.toString(System.currentTimeMillis() / 1000)).commit();
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString(SESSION_ID, null);
    }

    public static String getSessionTime(Context context) {
        return prefs(context).getString(SESSION_TIME, null);
    }

    public static void removeSessionId(Context context) {
        prefs(context).edit().remove(SESSION_ID).commit();
    }
}
