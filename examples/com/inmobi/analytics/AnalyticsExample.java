/*
 * Runs an app's analytics flow against a local analytics server and prints what reached it. A
 * session's events are recorded first; an interstitial and then a banner each load an action the
 * server was told to answer with. The test then waits until the upload and the click ping arrive
 * before printing. Each waitFor counts entries in got, so the listeners must add exactly one entry
 * per load for the steps to move on in order.
 */
package com.inmobi.analytics;

import static testsupport.Helpers.waitFor;

import android.app.Activity;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMAnalyticsPingType;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.actions.IMAnalyticsBanner;
import com.inmobi.analytics.actions.IMAnalyticsBannerListener;
import com.inmobi.analytics.actions.IMAnalyticsInterstitial;
import com.inmobi.analytics.actions.IMAnalyticsInterstitialListener;
import com.inmobi.analytics.events.AnalyticsEvents;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import analyticsserver.AnalyticsServer;

/**
 * A game app's part: it tracks a session, loads a custom interstitial action and a banner, and
 * prints what the analytics server stand-in received and what its listeners got.
 * Run: mvn -B test -Dtest=AnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    /**
     * Filled by both listeners; its size is the step counter that each waitFor checks.
     */
    private final List<String> got = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        AnalyticsServer server = new AnalyticsServer(0);
        // Must come before any request: it points the config, events and action addresses at the
        // local server.
        AnalyticsUtils.setServerUrl(server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AnalyticsEvents events = AnalyticsEvents.getInstance(activity);
        // These events go to the local store and are uploaded later in batches by a background
        // thread, so nothing is sent here.
        events.startSession("example-game", null);
        events.beginSection(1, "Forest", null);
        events.endSection(1, "Forest", null);
        events.acquireItem("sword", IMItemType.DURABLE, 1, 0.99, "USD", 1, null);
        events.endSession(null);

        // The action's c element is the click address, and the CDATA text is the JSON that reaches
        // onCustomActionLoaded as customData.
        server.setAction("<response><action type=\"custom\"><c>" + server.getUrl()
                + "/click?offer=1</c><![CDATA[{\"offer\":\"double coins\"}]]></action></response>");
        // Declared final so the anonymous listener below can call registerPing on it.
        final IMAnalyticsInterstitial interstitial = new IMAnalyticsInterstitial(activity, "example-game", 1);
        interstitial.setIMAnalyticsInterstitialListener(new IMAnalyticsInterstitialListener() {
            public void onActionLoaded(IMAnalyticsInterstitial i) {
                got.add("interstitial: loaded");
            }

            public void onActionFailed(IMAnalyticsInterstitial i, IMErrorCode errorCode) {
                got.add("interstitial: failed " + errorCode);
            }

            public void onShowActionScreen(IMAnalyticsInterstitial i) {
                got.add("interstitial: shown");
            }

            public void onDismissActionScreen(IMAnalyticsInterstitial i) {
                got.add("interstitial: dismissed");
            }

            public void onCustomActionLoaded(IMAnalyticsInterstitial i, String customData) {
                got.add("interstitial: custom action " + customData);
                // The CLICK ping is queued on a background thread; the wait for "/click" further
                // down depends on it.
                interstitial.registerPing(IMAnalyticsPingType.CLICK);
            }

            public void onLeaveApplication(IMAnalyticsInterstitial i) {
                got.add("interstitial: left the app");
            }
        });
        interstitial.loadAction();
        // Any one callback ends the wait, whether the load succeeds or fails.
        waitFor(() -> got.size() == 1);

        // The server's next answer is switched before the banner asks, so the banner gets the ad
        // action and not the custom one.
        server.setAction("<response><action type=\"ad\"><slot w=\"320\" h=\"48\"/></action></response>");
        IMAnalyticsBanner banner = new IMAnalyticsBanner(activity, "example-game", 2);
        banner.setIMAnalyticsBannerListener(new IMAnalyticsBannerListener() {
            public void onActionLoaded(IMAnalyticsBanner b) {
                // Names the class of the banner's first child view, which shows what the action
                // put on screen.
                got.add("banner: loaded, showing " + b.getChildAt(0).getClass().getSimpleName());
            }

            public void onActionFailed(IMAnalyticsBanner b, IMErrorCode errorCode) {
                got.add("banner: failed " + errorCode);
            }

            public void onShowActionScreen(IMAnalyticsBanner b) {
                got.add("banner: shown");
            }

            public void onDismissActionScreen(IMAnalyticsBanner b) {
                got.add("banner: dismissed");
            }

            public void onLeaveApplication(IMAnalyticsBanner b) {
                got.add("banner: left the app");
            }
        });
        banner.loadAction();
        waitFor(() -> got.size() == 2);

        // %22es%22 is the URL-encoded "es", the end-session event type. Finding it means the batch
        // with the session's end has been received.
        waitFor(() -> server.getRequests().toString().contains("%22es%22"));
        waitFor(() -> server.getRequests().toString().contains("/click"));
        System.out.println("The analytics server received:");
        for (AnalyticsServer.Request request : server.getRequests()) {
            // Decoding turns the form-encoded payload back into readable JSON.
            System.out.println("  " + URLDecoder.decode(request.toString(), "UTF-8"));
        }
        System.out.println("The listeners got:");
        for (String event : got) {
            System.out.println("  " + event);
        }
        server.stop();
    }
}
