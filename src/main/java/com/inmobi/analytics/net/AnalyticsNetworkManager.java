package com.inmobi.analytics.net;

import com.inmobi.analytics.db.AnalyticsDatabaseManager;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.analytics.util.SessionInfo;
import com.inmobi.commons.internal.Log;

import java.net.HttpURLConnection;

/**
 * Uploads the stored events to the analytics server from one background thread. Each batch is
 * deleted from the store only once the server answers HTTP 200; otherwise it stays for the next
 * try.
 */
public class AnalyticsNetworkManager {
    private static final int BATCH_SIZE = 50;
    private static final long RETRY_INTERVAL_MS = 5000;
    private static Thread uploader;

    /**
     * Starts the uploader unless it is already running.
     */
    public static synchronized void startInstance() {
        if (uploader != null && uploader.isAlive()) {
            return;
        }
        uploader = new Thread("InMobiAnalyticsUploader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Batches go one after another; an empty store or a failure waits.
                        if (!uploadBatch()) {
                            sleep(RETRY_INTERVAL_MS);
                        }
                    }
                } catch (InterruptedException e) {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Uploader stopped");
                }
            }
        };
        uploader.setDaemon(true);
        uploader.start();
    }

    /**
     * Returns true when a batch was sent and deleted.
     */
    private static boolean uploadBatch() {
        HttpURLConnection conn = null;
        try {
            AnalyticsDatabaseManager db = AnalyticsDatabaseManager.getInstance();
            AnalyticsPayload payload = db.getEvents(BATCH_SIZE);
            if (payload == null) {
                return false;
            }
            String appId = SessionInfo.getAppId(AnalyticsUtils.getContext());
            payload.setCompletePayload("app_id=" + AnalyticsNetworkCommon.getURLEncoded(appId)
                    + "&payload=" + AnalyticsNetworkCommon.getURLEncoded(payload.getOnlyEvent()));
            AnalyticsNetworkCommon common = new AnalyticsNetworkCommon();
            conn = common.setupConnection(AnalyticsUtils.getEventsUrl());
            common.postData(conn, payload.getCompletePayload());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                db.deleteEvents(payload.getTableIdList());
                return true;
            }
            Log.debug("InMobiAnalyticsSDK_3.8.1", "Event upload answered " + conn.getResponseCode());
        } catch (Exception e) {
            Log.debug("InMobiAnalyticsSDK_3.8.1", "Event upload failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
