package com.inmobi.analytics.util;

import com.inmobi.analytics.net.AnalyticsNetworkCommon;
import com.inmobi.commons.internal.Log;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the actions' pings one after another on a background thread, and knows the action address.
 */
public class AnalyticsPingQueue {
    private static AnalyticsPingQueue instance;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private AnalyticsPingQueue() {
    }

    public static synchronized AnalyticsPingQueue getInstance() {
        if (instance == null) {
            instance = new AnalyticsPingQueue();
        }
        return instance;
    }

    public String getActionUrl() {
        return AnalyticsUtils.getActionUrl();
    }

    /**
     * Queues a GET of url; a failed ping is logged and not tried again.
     */
    public void processPing(final String url) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = new AnalyticsNetworkCommon().setupConnection(url);
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Ping " + url + ": " + conn.getResponseCode());
                } catch (Exception e) {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Ping failed: " + url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
