/*
 * Robolectric tests for IMAnalyticsInterstitial covering ad, custom and web actions served by a
 * local AnalyticsServer: loading, showing, closing, pings, refused loads and page-to-app
 * callbacks. serve builds the action XML so that every ping URL points back at the same server,
 * and paths() reads the ping order from the server's request log. The listener records each
 * callback in got, and showOnLoad lets one test call showAction from inside onActionLoaded. A web
 * action reports loaded only after the test calls pageLoaded, which runs the WebViewClient's
 * onPageFinished by hand.
 */
package com.inmobi.analytics.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Helpers.waitFor;

import android.app.Activity;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMAnalyticsPingType;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import analyticsserver.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class IMAnalyticsInterstitialTest {
    private AnalyticsServer server;
    private IMAnalyticsInterstitial interstitial;
    /** What the app's listener and callbacks got, in order. */
    private final List<String> got = new ArrayList<String>();
    /**
     * When true, onActionLoaded shows the action at once.
     */
    private boolean showOnLoad;

    @Before
    public void setUp() throws Exception {
        server = new AnalyticsServer(0);
        AnalyticsUtils.setServerUrl(server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitial = new IMAnalyticsInterstitial(activity, "game-1", 42);
        interstitial.setIMAnalyticsInterstitialListener(new IMAnalyticsInterstitialListener() {
            public void onActionLoaded(IMAnalyticsInterstitial i) {
                got.add("loaded");
                if (showOnLoad) {
                    i.showAction();
                }
            }

            public void onActionFailed(IMAnalyticsInterstitial i, IMErrorCode errorCode) {
                got.add("failed " + errorCode);
            }

            public void onShowActionScreen(IMAnalyticsInterstitial i) {
                got.add("shown");
            }

            public void onDismissActionScreen(IMAnalyticsInterstitial i) {
                got.add("dismissed");
            }

            public void onCustomActionLoaded(IMAnalyticsInterstitial i, String customData) {
                got.add("custom " + customData);
            }

            public void onLeaveApplication(IMAnalyticsInterstitial i) {
                got.add("left");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String type, String cdata) {
        String url = server.getUrl();
        // Element c holds the click URL, i the impression URL, gs and gf the goal success and
        // failure URLs. The XML entity &amp; parses to &, so the click request path is
        // /click?offer=1&slot=2. A non-null cdata is added as custom data or page HTML.
        server.setAction("<response><action type=\"" + type + "\"><c>" + url + "/click?offer=1&amp;slot=2</c><i>" + url
                + "/impression</i><gs>" + url + "/success</gs><gf>" + url + "/failure</gf>"
                + (cdata == null ? "" : "<![CDATA[" + cdata + "]]>") + "</action></response>");
    }

    /**
     * Starts a load and waits for the given entry in got, such as "loaded" or a failure string.
     */
    private void load(final String expected) throws Exception {
        interstitial.loadAction();
        waitFor(() -> got.contains(expected));
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<String>();
        for (AnalyticsServer.Request request : server.getRequests()) {
            paths.add(request.path);
        }
        return paths;
    }

    private void pageLoaded() {
        // Robolectric does not finish page loads by itself, so onPageFinished is called directly
        // with a placeholder URL.
        shadowOf(interstitial.maWebView).getWebViewClient().onPageFinished(interstitial.maWebView, "http://localhost/");
    }

    private void userCloses() throws Exception {
        // The latest dialog is taken as the interstitial screen; dismissing it acts as the user
        // closing it, which must produce "dismissed".
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> got.contains("dismissed"));
    }

    @Test
    public void adActionLoadsShowsClosesAndLoadsAgain() throws Exception {
        serve("ad", null);
        load("loaded");
        interstitial.showAction();
        waitFor(() -> got.contains("shown"));
        // A load while the action is on screen is refused with INVALID_REQUEST and sends no
        // request: after closing, a new load brings the /action count to exactly 2.
        interstitial.loadAction();
        waitFor(() -> got.contains("failed INVALID_REQUEST"));

        userCloses();
        got.clear();
        load("loaded");
        assertEquals(2, paths().stream().filter(p -> p.equals("/action")).count());
    }

    @Test
    public void customActionHandsOverItsDataAndSendsEachPing() throws Exception {
        serve("custom", "{\"coins\":100}");
        // The CDATA text is passed to onCustomActionLoaded unchanged.
        load("custom {\"coins\":100}");

        interstitial.registerPing(IMAnalyticsPingType.CLICK);
        interstitial.registerPing(IMAnalyticsPingType.IMPRESSION);
        interstitial.registerPing(IMAnalyticsPingType.GOAL_SUCCESS);
        interstitial.registerPing(IMAnalyticsPingType.GOAL_FAILURE);
        // Each registerPing sends one request to its URL, in call order, so with the /action
        // request there are five in all.
        waitFor(() -> paths().size() == 5);
        assertEquals("[/action, /click?offer=1&slot=2, /impression, /success, /failure]", paths().toString());
    }

    @Test
    public void pageActionLoadsShowsAndPingsTheImpressionOnClose() throws Exception {
        serve("web", "<html><body>Offer</body></html>");
        interstitial.loadAction();
        // maWebView is set only once the response has arrived, so the test waits for it before
        // faking the page load.
        waitFor(() -> interstitial.maWebView != null);
        pageLoaded();
        waitFor(() -> got.contains("loaded"));
        interstitial.showAction();
        waitFor(() -> got.contains("shown"));

        userCloses();
        // Closing a shown web action sends the impression ping; the next load then reaches a
        // second /action request.
        waitFor(() -> paths().contains("/impression"));
        got.clear();
        interstitial.loadAction();
        waitFor(() -> paths().stream().filter(p -> p.equals("/action")).count() == 2);
    }

    @Test
    public void pageActionCanBeShownFromOnActionLoaded() throws Exception {
        showOnLoad = true;
        serve("web", "<html><body>Offer</body></html>");
        interstitial.loadAction();
        waitFor(() -> interstitial.maWebView != null);
        pageLoaded();
        // showAction called from inside onActionLoaded still shows the screen.
        waitFor(() -> got.contains("shown"));
    }

    private void loadPageWithCallback() throws Exception {
        // The callback is registered under "buy" before loading; the action request body then
        // carries "&sa=buy&".
        interstitial.addIMAnalyticsCallback("buy", new IMAnalyticsCallback() {
            public void onAcceptAction(IMAnalyticsActionResponse response) {
                got.add("accepted " + response.getJson());
            }

            public void onRejectAction(IMAnalyticsActionResponse response) {
                got.add("rejected " + response.getJson());
            }
        });
        serve("web", "<html><body>Buy?</body></html>");
        // Captured so the wait sees a newly made web view, since this helper runs twice in one
        // test.
        final Object before = interstitial.maWebView;
        interstitial.loadAction();
        waitFor(() -> interstitial.maWebView != before);
        pageLoaded();
        waitFor(() -> got.contains("loaded"));
    }

    @Test
    public void pageAcceptReachesTheEventsCallbackAndSendsTheGoalPing() throws Exception {
        loadPageWithCallback();
        assertTrue(server.getRequests().get(0).body.contains("&sa=buy&"));

        // The page accepts with JSON whose event is "buy", so the "buy" callback gets the full
        // JSON, and a later GOAL_SUCCESS ping reaches /success.
        interstitial.maWebView.acceptAction("{\"event\":\"buy\",\"coins\":5}");
        waitFor(() -> got.contains("accepted {\"event\":\"buy\",\"coins\":5}"));
        interstitial.registerPing(IMAnalyticsPingType.GOAL_SUCCESS);
        waitFor(() -> paths().contains("/success"));
    }

    @Test
    public void pageRejectOrAnEventWithoutCallbackSendsNoGoalPing() throws Exception {
        loadPageWithCallback();
        interstitial.maWebView.rejectAction("{\"event\":\"buy\"}");
        waitFor(() -> got.contains("rejected {\"event\":\"buy\"}"));
        // After a reject, a GOAL_FAILURE ping sends no request.
        interstitial.registerPing(IMAnalyticsPingType.GOAL_FAILURE);

        got.clear();
        loadPageWithCallback();
        // No callback is registered for "share", so the accept reaches no callback and the
        // GOAL_SUCCESS ping after it sends nothing.
        interstitial.maWebView.acceptAction("{\"event\":\"share\"}");
        interstitial.registerPing(IMAnalyticsPingType.GOAL_SUCCESS);
        // Gives pending work time to finish; got must then hold only the second load's "loaded",
        // and the server only the two /action requests.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals("[loaded]", got.toString());
        assertEquals("[/action, /action]", paths().toString());
    }

    @Test
    public void failedOrRefusedLoadsReachTheListener() throws Exception {
        // Before serve is called, the load ends in INTERNAL_ERROR.
        load("failed INTERNAL_ERROR");

        got.clear();
        interstitial.loadAction();
        // The second load is refused at once with ACTION_DOWNLOAD_IN_PROGRESS, ahead of the first
        // load's INTERNAL_ERROR.
        interstitial.loadAction();
        waitFor(() -> got.size() == 2);
        assertEquals("[failed ACTION_DOWNLOAD_IN_PROGRESS, failed INTERNAL_ERROR]", got.toString());

        got.clear();
        // A stopped server also ends the load in INTERNAL_ERROR.
        server.stop();
        load("failed INTERNAL_ERROR");
    }

    @Test
    public void emptyUntypedOrUnshowableActionsEndTheLoad() throws Exception {
        server.setAction("<response><action/></response>");
        load("failed INTERNAL_ERROR");
        got.clear();
        server.setAction("<response><action><c>x</c></action></response>");
        load("failed INTERNAL_ERROR");

        // A web action with no page reports no callback of its own: got still holds only the
        // second load's failure, and the load's end shows only as the state returning to INIT.
        // Each of the three loads made one request.
        server.setAction("<response><action type=\"web\"/></response>");
        interstitial.loadAction();
        waitFor(() -> interstitial.getActionState() == IMAnalyticsAction.IMActionState.INIT);
        assertEquals("[failed INTERNAL_ERROR]", got.toString());
        assertEquals(3, paths().size());
    }
}
