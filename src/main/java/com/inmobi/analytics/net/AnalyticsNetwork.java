/*
 * Fetches an action description for an ad slot on a background thread. requestAction builds a
 * form-style parameter string from app, device and UID data, posts it to the action URL held by
 * AnalyticsPingQueue, and parses the XML reply into an IMAnalyticsActionPrivate. The result or an
 * error code is handed to the caller's callback, with code 0 for success and 1 for failure. The
 * activity given to the constructor is used to read the display orientation, and its application
 * context is used for the request parameters.
 */
package com.inmobi.analytics.net;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.inmobi.analytics.actions.IMAnalyticsAction;
import com.inmobi.analytics.actions.IMAnalyticsCallback;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;
import com.inmobi.commons.uid.UID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AnalyticsNetwork {

    private Activity activity;
    private Context appContext;
    /**
     * Supplies a fresh u-id-key for each request built by buildRequestParams.
     */
    private Random random = new SecureRandom();

    public AnalyticsNetwork(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Reads the server response for an action request and parses the data
     * returned by the Web Server
     */
    private IMAnalyticsActionPrivate parseHttpResponse(
            AnalyticsNetworkCommon analyticsnetwork, HttpURLConnection conn)
            throws Exception {
        Log.debug("InMobiAnalyticsSDK_3.8.1",
                "Http Status Code: " + conn.getResponseCode());

        // Any status other than 200 throws an exception whose message is not NO_FILL, so
        // requestAction reports it as NETWORK_ERROR.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            android.util.Log.v("InMobiAnalyticsSDK_3.8.1", "Invalid Request. ");
            conn.disconnect();
            throw new Exception("Server did not return 200");
        } else {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));
                String line;
                StringBuilder result = new StringBuilder();
                // readLine strips line endings, so each line gets a newline back; the whole body
                // is buffered so it can be logged before it is parsed.
                while ((line = in.readLine()) != null) {
                    result.append(line).append("\n");
                }
                String resStr = result.toString();
                Log.debug("InMobiAnalyticsSDK_3.8.1", "Action Response: " + resStr);
                // The buffered text is turned back into a reader because the XML parser reads from
                // a stream.
                return parseActionXml(new BufferedReader(new InputStreamReader(
                        new ByteArrayInputStream(resStr.getBytes()), "UTF-8")));
            } finally {
                // Runs whether parsing returns or throws, so the connection is dropped and the
                // reader closed on every path.
                conn.disconnect();
                analyticsnetwork.closeResource(in);
            }
        }
    }

    /**
     * Parses the "action" URL specific tags from the xml stream
     */
    private IMAnalyticsActionPrivate parseActionXml(BufferedReader in)
            throws Exception {
        // Holds the name of the element whose text is being read; it is cleared at each end tag,
        // so text after a closing tag is not given to any field.
        String tag = null;
        String pKey = null; // Tag Key inside param tag
        StringBuilder text = new StringBuilder(); // The element's text read so far
        Log.debug("InMobiAnalyticsSDK_3.8.1", "Doing XML parsing");
        boolean actionFound = false;
        IMAnalyticsActionPrivate actionObj = new IMAnalyticsActionPrivate();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser pullParser = factory.newPullParser();
        pullParser.setInput(in);

        // nextToken, unlike next, reports CDATA sections and entity references as their own
        // tokens, which the branches below rely on.
        for (int i = pullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = pullParser
                .nextToken()) {

            if (i == XmlPullParser.START_TAG) {
                tag = pullParser.getName();
                // Each start tag clears the text buffer, so one element's text never carries into
                // the next.
                text.setLength(0);
                if (tag != null) {
                    if (tag.equalsIgnoreCase("action")) {
                        actionObj.setActionType(pullParser.getAttributeValue(
                                null, "type"));
                        // Only an action element marks the reply as filled; a reply without one
                        // ends in NO_FILL below.
                        actionFound = true;
                    }
                }
                if (tag != null) {
                    if (tag.equalsIgnoreCase("param")) {
                        // Remembers the param's key so that text read inside the param can be
                        // matched against nwid.
                        pKey = pullParser.getAttributeValue(null, "key");
                    }
                }
                if (tag != null) {
                    if (tag.equalsIgnoreCase("slot")) {
                        // The slot's w and h attributes are stored as strings without any numeric
                        // check.
                        actionObj.setBannerWidth(pullParser
                                .getAttributeValue(null, "w"));
                        actionObj.setBannerHeight(pullParser
                                .getAttributeValue(null, "h"));
                    }
                }
            } else if (i == XmlPullParser.END_TAG) {
                tag = null;
            } else if (i == XmlPullParser.CDSECT) {
                actionObj.setCdataBlock(pullParser.getText());
            } else if (i == XmlPullParser.TEXT || i == XmlPullParser.ENTITY_REF) {
                // An entity such as &amp; comes as a token of its own between text tokens, so
                // each field is set to all of its element's text so far.
                text.append(pullParser.getText());

                if (tag != null) {
                    // Text inside gs, gf, i and c becomes the matching URL, and text inside a
                    // param whose key is nwid becomes the network id; text in any other element is
                    // ignored.
                    if (tag.equalsIgnoreCase("gs")) {
                        actionObj.setGsUrl(text.toString());
                    } else if (tag.equalsIgnoreCase("gf")) {
                        actionObj.setGfUrl(text.toString());
                    } else if (tag.equalsIgnoreCase("i")) {
                        actionObj.setIUrl(text.toString());
                    } else if (tag.equalsIgnoreCase("c")) {
                        actionObj.setCUrl(text.toString());
                    } else if (tag.equalsIgnoreCase("param")) {
                        if (pKey.equalsIgnoreCase("nwid")) {
                            actionObj.setNetworkId(text.toString());
                        }
                    }
                }
            }
        }

        // requestAction matches this exact message to report NO_FILL instead of NETWORK_ERROR.
        if (!actionFound) {
            throw new Exception("NO_FILL");
        }
        return actionObj;
    }

    /**
     * Turns the display rotation into "1" or "0". For a device that getWhetherTablet flags, the
     * rotation is moved one quarter turn, wrapping 3 to 0, before rotations 0 and 2 give "1" and 1
     * and 3 give "0". For example, rotation 0 on a 1280x800 screen is flagged, becomes 1 and
     * returns "0".
     */
    private String getDisplayOrientation() {
    	WindowManager w = (WindowManager) activity.getSystemService(
				Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int orientation = InternalSDKUtil.getDisplayRotation(d);
        DisplayMetrics displayMetrics = activity.getResources()
                .getDisplayMetrics();
        if (getWhetherTablet(orientation, displayMetrics.widthPixels,
                displayMetrics.heightPixels)) {
            orientation++;
            if (orientation > 3)
                orientation = 0;
        }
        switch (orientation) {
        case 0:
        case 2:
            return "1";
        case 1:
        case 3:
            return "0";
        default:
            return "0";
        }
    }

    /**
     * Build the request parameters posted to the Server
     */
    private String buildRequestParams(Context context, String appId, String slotId, Map<String, IMAnalyticsCallback> slotKeys) {
        // Values are appended as they are, without URL encoding, except the UID map, which is
        // encoded.
        StringBuilder requestString = new StringBuilder();
        requestString.append("app_id=").append(appId);
        if (AnalyticsUtils.getUDID(context) != null)
            requestString.append("&uid=").append(AnalyticsUtils.getUDID(context));
        //------------ Start of UID Additions -------------
        requestString.append("&u-id-key=");
        // The same random key is sent as u-id-key and passed to getUidMap when the map is built.
        String uidKey = Integer.toString(random.nextInt());
        requestString.append(uidKey);
        // Called before the UID map is built below.
        InternalSDKUtil.initialize(context);

        String uidMap = UID.commons.getUidMap(null, null, 0, uidKey);
        if (uidMap != null) {
            requestString.append("&u-id-map=").append(AnalyticsNetworkCommon.getURLEncoded(uidMap));
        }

        requestString.append("&u-key-ver=").append("1");
        //------------ End of UID Additions -------------
        requestString.append("&slot_id=").append(slotId);
        requestString.append("&do=").append(getDisplayOrientation());
        if (AnalyticsUtils.getAppVersion(context) != null)
            requestString.append("&av=").append(AnalyticsUtils.getAppVersion(context));
        requestString.append("&sv=").append("3.8.1");
        requestString.append("&sw=").append(AnalyticsUtils.getScreenWidth(context));
        requestString.append("&sh=").append(AnalyticsUtils.getScreenHeight(context));
        requestString.append("&sd=").append(AnalyticsUtils.getDeviceDensity(context));
        // Sends the slot keys as one comma-joined list, or as an empty value when there are none.
        requestString.append("&sa=").append(joinSlotKeys(slotKeys));
        requestString.append("&locale=").append(Locale.getDefault().toString());
        return requestString.toString();
    }

    /**
     * Joins the map's keys with commas in keySet iteration order. For example, keys a and b give
     * "a,b", and a null or empty map gives "".
     */
    private String joinSlotKeys(Map<String, IMAnalyticsCallback> slotKeys) {
        StringBuilder result = new StringBuilder();
        int count = 0;
        if (slotKeys != null) {
            for (String slot : slotKeys.keySet()) {
                if (count != 0)
                    result.append(",");
                result.append(slot);
                count++;
            }
        }
        return count > 0 ? result.toString() : "";
    }


    /**
     * True when the screen's longer side does not match the rotation: a wide screen at rotation 0
     * or 2, or a tall screen at rotation 1 or 3. For example, an 800x1280 screen at rotation 1
     * returns true; a square screen always returns false.
     */
    public static boolean getWhetherTablet(int rotation, int width,
			int height) {
		return ((width > height) && ((rotation == 0) || (rotation == 2)))
				|| ((width < height) && ((rotation == 1) || (rotation == 3)));
	}

    

    /**
     * Request the action URL passing appId as app_id parameter
     *
     * @param callback
     *            receives the parsed action or the error code
     * @param appId
     *            application Id sent with the request
     */
    public void requestAction(AnalyticsNetworkCommon.HttpRequestCallback callback,
            final String appId, final String slotId, final Map<String, IMAnalyticsCallback> slotKeys) {
        // Each call starts its own thread, so the caller is not blocked by network I/O; the
        // callback runs on that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.debug("InMobiAnalyticsSDK_3.8.1",
                            "Action URL: "
                                    + AnalyticsPingQueue.getInstance()
                                            .getActionUrl());
                    String requestString = buildRequestParams(appContext, appId,
                            slotId, slotKeys);

                    Log.debug("InMobiAnalyticsSDK_3.8.1", requestString);
                    AnalyticsNetworkCommon analyticsnetwork = new AnalyticsNetworkCommon();

                    HttpURLConnection conn = analyticsnetwork.setupConnection(AnalyticsPingQueue
                            .getInstance().getActionUrl());
                    analyticsnetwork.postData(conn, requestString);
                    IMAnalyticsActionPrivate returnVal = parseHttpResponse(analyticsnetwork, conn);
                    // Code 0 goes with the parsed action object.
                    callback.notifyResult(0, returnVal);
                } catch (Exception e) {
                    Log.debug("InMobiAnalyticsSDK_3.8.1", "Exception Retriving Action");
                    // Only an exception carrying the NO_FILL message maps to NO_FILL; any other
                    // failure, such as a non-200 status, a connection error or malformed XML, maps
                    // to NETWORK_ERROR.
                    if (e != null && "NO_FILL".equals(e.getMessage())) {
                        callback.notifyResult(1,
                                IMAnalyticsAction.IMErrorCode.NO_FILL);
                    } else {
                        callback.notifyResult(1,
                                IMAnalyticsAction.IMErrorCode.NETWORK_ERROR);
                    }
                }
            }
        }.start();
    }

}
