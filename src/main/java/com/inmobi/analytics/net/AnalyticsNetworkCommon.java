package com.inmobi.analytics.net;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The HTTP plumbing that the event upload, the config fetch, the action request and the pings
 * share.
 */
public class AnalyticsNetworkCommon {

    /**
     * Receives an action request's result. AnalyticsNetwork reports notifyResult(0, action) or
     * notifyResult(1, errorCode) from its own thread; both are handed on to the main thread, the
     * action as its JSON to notifyResponse and the error code, as an exception's message, to
     * notifyError.
     */
    public abstract static class HttpRequestCallback {
        public abstract void notifyResponse(JSONObject jsonObject);

        public abstract void notifyError(Exception e);

        public void notifyResult(final int status, final Object result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (status == 0) {
                        notifyResponse(((IMAnalyticsActionPrivate) result).toJSON());
                    } else {
                        notifyError(new Exception(String.valueOf(result)));
                    }
                }
            });
        }
    }

    public HttpURLConnection setupConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        if (AnalyticsUtils.WEBVIEW_USERAGENT != null) {
            conn.setRequestProperty("User-Agent", AnalyticsUtils.WEBVIEW_USERAGENT);
        }
        return conn;
    }

    /**
     * Posts body as a form; the reply is read from conn afterwards.
     */
    public void postData(HttpURLConnection conn, String body) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            closeResource(out);
        }
    }

    public void closeResource(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                Log.debug("InMobiAnalyticsSDK_3.8.1", "Exception closing resource", e);
            }
        }
    }

    public static String getURLEncoded(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
