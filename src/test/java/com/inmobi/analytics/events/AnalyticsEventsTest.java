/*
 * Robolectric tests for AnalyticsEvents: events are stored through AnalyticsDatabaseManager and
 * uploaded to a local AnalyticsServer's /events path. The tests check the upload order and fields,
 * argument checks, session ids, the events address taken from the server's config, and how stored
 * events wait while the server is down. setUp clears named static fields of both singletons so
 * each test builds a fresh instance pointed at its own server. uploaded decodes every /events body
 * and flattens the batches in arrival order, and tests compare the "t" type codes of the events.
 */
package com.inmobi.analytics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Helpers.waitFor;

import com.inmobi.analytics.db.AnalyticsDatabaseManager;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analyticsserver.AnalyticsServer;
import testsupport.Helpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private AnalyticsServer server;
    private AnalyticsEvents events;

    @Before
    public void setUp() throws Exception {
        // getInstance is called only after setServerUrl, so the fresh instance sends its requests
        // to this test's server.
        Helpers.clearStatic(AnalyticsEvents.class, "instance", "appContext");
        Helpers.clearStatic(AnalyticsDatabaseManager.class, "instance");
        server = new AnalyticsServer(0);
        AnalyticsUtils.setServerUrl(server.getUrl());
        events = AnalyticsEvents.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every event the server received, in order. */
    private List<JSONObject> uploaded() throws Exception {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (AnalyticsServer.Request request : server.getRequests()) {
            if (request.path.equals("/events")) {
                // The greedy pattern strips everything up to the last "payload=", and the rest is
                // URL-decoded as a JSON array. Example: "app_id=game-1&payload=%5B...%5D" becomes
                // "[...]".
                String payload = URLDecoder.decode(request.body.replaceAll(".*payload=", ""), "UTF-8");
                JSONArray batch = new JSONArray(payload);
                for (int i = 0; i < batch.length(); i++) {
                    result.add(batch.getJSONObject(i));
                }
            }
        }
        return result;
    }

    private List<String> uploadedTypes() throws Exception {
        List<String> types = new ArrayList<String>();
        for (JSONObject event : uploaded()) {
            types.add(event.getString("t"));
        }
        return types;
    }

    private void waitForTypes(final String... types) throws Exception {
        // Waits for at least as many uploads as expected, then requires an exact match, so an
        // extra or reordered event fails the test.
        waitFor(() -> uploadedTypes().size() >= types.length);
        assertEquals(Arrays.asList(types), uploadedTypes());
    }

    @Test
    public void sessionEventsAreUploadedAndLeaveTheStore() throws Exception {
        events.startSession("game-1", Collections.singletonMap("mode", "hard"));
        events.beginSection(1, "Forest", null);
        events.acquireItem("sword", IMItemType.DURABLE, 1, 0.99, "USD", 1, null);
        events.trackCustomEvent("tutorial_done", null);
        events.endSection(1, "Forest", null);
        events.endSession(null);

        // Type codes follow call order: ss startSession, lb beginSection, ai acquireItem, ce
        // trackCustomEvent, le endSection, es endSession.
        waitForTypes("ss", "lb", "ai", "ce", "le", "es");
        // getEvents(50) returns null once the store is empty, meaning every uploaded event was
        // removed.
        waitFor(() -> AnalyticsDatabaseManager.getInstance().getEvents(50) == null);
        List<JSONObject> sent = uploaded();
        assertEquals("{\"mode\":\"hard\"}", sent.get(0).getString("am"));
        assertEquals("Forest", sent.get(1).getString("lnm"));
        assertEquals("sword", sent.get(2).getString("inm"));
        // DURABLE is sent as "2", and the amount 0.99 as the string "0.99".
        assertEquals("2", sent.get(2).getString("ity"));
        assertEquals("0.99", sent.get(2).getString("dam"));
        assertEquals("tutorial_done", sent.get(3).getString("enm"));
        for (JSONObject event : sent) {
            // Every event in the session carries the sid of the first event.
            assertEquals(sent.get(0).getString("sid"), event.getString("sid"));
        }
        for (AnalyticsServer.Request request : server.getRequests()) {
            if (request.path.equals("/events")) {
                assertTrue(request.body.startsWith("app_id=game-1&payload="));
            }
        }
    }

    @Test
    public void eventsBeforeStartSessionOrWithRejectedArgumentsAreNotStored() throws Exception {
        events.beginSection(1, "Forest", null);
        events.trackCustomEvent("early", null);
        // Rejected calls: events before a session, a blank session id, a null section name, a
        // blank item name, a negative amount, a null item type, a negative exchange count and an
        // empty event name. Only the valid session start and "marker" reach the server.
        events.startSession(" ", null);
        events.startSession("game-1", null);
        events.beginSection(1, null, null);
        events.acquireItem(" ", IMItemType.CONSUMABLE, 1, 1.0, "USD", 1, null);
        events.acquireItem("gem", IMItemType.CONSUMABLE, 1, -1.0, "USD", 1, null);
        events.consumeItem("gem", null, 1, 1, null);
        events.exchangeItem("gem", IMItemType.CONSUMABLE, -1, "gold", IMItemType.CONSUMABLE, 1, 1, null);
        events.trackCustomEvent("", null);
        events.trackCustomEvent("marker", null);

        waitForTypes("ss", "ce");
        assertEquals("marker", uploaded().get(1).getString("enm"));
    }

    @Test
    public void secondStartSessionWhileOneIsOpenIsIgnored() throws Exception {
        events.startSession("game-1", null);
        // The second start, made while the first session is open, is dropped: one ss, then es with
        // the same sid, then a new session with a different sid.
        events.startSession("game-2", null);
        events.endSession(null);
        events.startSession("game-3", null);

        waitForTypes("ss", "es", "ss");
        List<JSONObject> sent = uploaded();
        assertEquals(sent.get(0).getString("sid"), sent.get(1).getString("sid"));
        assertNotEquals(sent.get(0).getString("sid"), sent.get(2).getString("sid"));
    }

    @Test
    public void configFromTheServerMovesTheEventsAddress() throws Exception {
        AnalyticsServer other = new AnalyticsServer(0);
        // The config points the events address at a second server; rebuilding the instance fetches
        // /config again, giving the two GET /config requests, and the sleep gives the config time
        // to take effect.
        server.setConfig("{\"events\":\"" + other.getUrl() + "/events\"}");
        Helpers.clearStatic(AnalyticsEvents.class, "instance");
        events = AnalyticsEvents.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> server.getRequests().size() == 2);
        Thread.sleep(300);

        events.startSession("game-1", null);
        waitFor(() -> other.getRequests().size() == 1);
        assertEquals("/events", other.getRequests().get(0).path);
        assertEquals("[GET /config, GET /config]", server.getRequests().toString());
        other.stop();
    }

    @Test
    public void eventsStayStoredWhileTheServerIsDownAndGoOnceItIsUp() throws Exception {
        server.stop();
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so
        // uploads to that address fail.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        AnalyticsUtils.setServerUrl("http://127.0.0.1:" + port);

        events.startSession("game-1", null);
        waitFor(() -> AnalyticsDatabaseManager.getInstance().getEvents(50) != null);
        // Six seconds with the server down; the event must still be stored.
        Thread.sleep(6000);
        assertNotNull(AnalyticsDatabaseManager.getInstance().getEvents(50));

        // A server on the same port then receives the stored session start, and the store empties
        // without any new call.
        server = new AnalyticsServer(port);
        waitForTypes("ss");
        waitFor(() -> AnalyticsDatabaseManager.getInstance().getEvents(50) == null);
        assertNull(AnalyticsDatabaseManager.getInstance().getEvents(50));
    }
}
