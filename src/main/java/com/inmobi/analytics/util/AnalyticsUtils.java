package com.inmobi.analytics.util;

import android.content.Context;
import android.provider.Settings;

import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.net.AnalyticsNetworkCommon;
import com.inmobi.commons.internal.Log;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Shared state and helpers of the analytics library: the app context, the user agent, device
 * facts for the requests, and the server's addresses.
 */
public class AnalyticsUtils {
    public static String WEBVIEW_USERAGENT = null;
    private static Context context;
    private static boolean startHandle;
    private static String configUrl;
    private static String eventsUrl;
    private static String actionUrl;

    static {
        setServerUrl("https://analytics.inmobi.com");
    }

    /**
     * The one setting for the server: points the config, events and action addresses at the server
     * under serverUrl, such as "http://127.0.0.1:8080". A later config from the server may move
     * the events and action addresses again.
     */
    public static synchronized void setServerUrl(String serverUrl) {
        configUrl = serverUrl + "/config";
        eventsUrl = serverUrl + "/events";
        actionUrl = serverUrl + "/action";
    }

    public static synchronized String getEventsUrl() {
        return eventsUrl;
    }

    static synchronized String getActionUrl() {
        return actionUrl;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void setStartHandle(boolean handle) {
        startHandle = handle;
    }

    /**
     * CONSUMABLE, DURABLE and PERSONALIZATION are sent as "1", "2" and "3".
     */
    public static String convertItemType(IMItemType itemType) {
        return Integer.toString(itemType.ordinal() + 1);
    }

    public static String convertToJSON(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String getUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fetches the config in the background and applies the "events" and "action" addresses it
     * gives. On any failure the current addresses stay.
     */
    public static void updateConfigFromServer() {
        final String url;
        synchronized (AnalyticsUtils.class) {
            url = configUrl;
        }
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = new AnalyticsNetworkCommon().setupConnection(url);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("Config server did not return 200");
                    }
                    JSONObject config = new JSONObject(
                            new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    synchronized (AnalyticsUtils.class) {
                        eventsUrl = config.optString("events", eventsUrl);
                        actionUrl = config.optString("action", actionUrl);
                    }
                } catch (Exception e) {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Config update failed", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
