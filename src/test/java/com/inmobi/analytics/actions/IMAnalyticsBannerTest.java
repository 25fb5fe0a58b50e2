/*
 * Robolectric tests that drive an IMAnalyticsBanner against a local AnalyticsServer and check
 * loading, timed refresh, how visibility and attachment gate the refresh, and how slot sizes map
 * to ad units. setUp points AnalyticsUtils at the server, which answers every action request with
 * a 320x48 ad slot, and installs a listener that appends each callback's name to got. Tests move
 * the main looper's clock forward with secondsPass so the refresh timer fires without real
 * waiting. loadedTimes then checks that the count of server requests and the count of "loaded"
 * callbacks match.
 */
package com.inmobi.analytics.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Helpers.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.androidsdk.IMAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import analyticsserver.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class IMAnalyticsBannerTest {
    private AnalyticsServer server;
    private IMAnalyticsBanner banner;
    /**
     * Callback names in arrival order, written by the listener and read by loadedTimes.
     */
    private final List<String> got = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new AnalyticsServer(0);
        // A 320x48 slot, which slotSizesMapToAdUnits expects to become ad unit 9, the value the
        // first test reads off the IMAdView.
        server.setAction("<response><action type=\"ad\"><slot w=\"320\" h=\"48\"/></action></response>");
        AnalyticsUtils.setServerUrl(server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new IMAnalyticsBanner(activity, "game-1", 42);
        banner.setIMAnalyticsBannerListener(new IMAnalyticsBannerListener() {
            public void onActionLoaded(IMAnalyticsBanner b) {
                got.add("loaded");
            }

            public void onActionFailed(IMAnalyticsBanner b, IMErrorCode errorCode) {
                got.add("failed " + errorCode);
            }

            public void onShowActionScreen(IMAnalyticsBanner b) {
                got.add("shown");
            }

            public void onDismissActionScreen(IMAnalyticsBanner b) {
                got.add("dismissed");
            }

            public void onLeaveApplication(IMAnalyticsBanner b) {
                got.add("left");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until exactly `times` callbacks have arrived, then requires the same number of server
     * requests and all of them "loaded", so a failure callback or a load without a request fails
     * the test. Example: after one refresh, times=2 expects two requests and [loaded, loaded].
     */
    private void loadedTimes(final int times) throws Exception {
        waitFor(() -> got.size() == times);
        assertEquals(times, server.getRequests().size());
        for (String event : got) {
            assertEquals("loaded", event);
        }
    }

    /**
     * idleFor advances the Robolectric main-looper clock and runs every task due in that span, so
     * 60 lets a 60-second refresh timer fire once.
     */
    private void secondsPass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void adActionFillsTheBannerAndRefreshesWhileVisible() throws Exception {
        banner.loadAction();
        loadedTimes(1);
        assertEquals(9, ((IMAdView) banner.getChildAt(0)).adUnit);

        secondsPass(60);
        loadedTimes(2);
        // Still one child after the refresh, so the new ad replaces the old view rather than being
        // added beside it.
        assertEquals(1, banner.getChildCount());

        banner.setVisibility(View.GONE);
        secondsPass(60);
        // With the banner GONE the timer should not reload; the real sleep gives a late background
        // request time to reach the server before the count is checked again at 2.
        Thread.sleep(300);
        loadedTimes(2);
    }

    @Test
    public void refreshIntervalTakesTwentyOrMoreOrOff() throws Exception {
        // 19 is rejected and 20 accepted, so 20 seconds is the lowest allowed interval.
        assertThrows(IllegalArgumentException.class, () -> banner.setRefreshInterval(19));
        banner.setRefreshInterval(20);
        banner.loadAction();
        loadedTimes(1);
        secondsPass(20);
        loadedTimes(2);

        banner.setRefreshInterval(IMAnalyticsBanner.REFRESH_OFF);
        secondsPass(120);
        // With refresh off, a manual loadAction still loads, but the following 120 seconds bring
        // no further request.
        banner.loadAction();
        loadedTimes(3);
        secondsPass(120);
        Thread.sleep(300);
        loadedTimes(3);
    }

    @Test
    public void untypedActionFailsAndTheRefreshGoesOn() throws Exception {
        // An action with no type attribute fails with INTERNAL_ERROR, yet the refresh timer still
        // sends a second request 60 seconds later.
        server.setAction("<response><action><c>x</c></action></response>");
        banner.loadAction();
        waitFor(() -> got.contains("failed INTERNAL_ERROR"));
        secondsPass(60);
        waitFor(() -> server.getRequests().size() == 2);
    }

    @Test
    public void detachedBannerRefreshesNoMoreUntilAttachedAgain() throws Exception {
        Activity activity = (Activity) banner.getContext();
        // setContentView attaches the banner and removeView detaches it again, with no loadAction
        // call, so no request reaches the server while it is detached.
        activity.setContentView(banner);
        ((ViewGroup) banner.getParent()).removeView(banner);
        secondsPass(120);
        Thread.sleep(300);
        assertEquals(0, server.getRequests().size());

        activity.setContentView(banner);
        // Attaching again is enough to start loading: 60 simulated seconds later one load has
        // happened.
        secondsPass(60);
        loadedTimes(1);
    }

    @Test
    public void slotSizesMapToAdUnits() {
        // Rows pair by index with units; a null width with height 48 maps to 15, the same unit as
        // 320x50.
        String[][] slots = {{"320", "48"}, {"300", "250"}, {"728", "90"}, {"468", "60"}, {"120", "600"},
            {"320", "50"}, {null, "48"}};
        int[] units = {9, 10, 11, 12, 13, 15, 15};
        for (int i = 0; i < slots.length; i++) {
            IMAnalyticsActionPrivate action = new IMAnalyticsActionPrivate();
            action.setBannerWidth(slots[i][0]);
            action.setBannerHeight(slots[i][1]);
            assertEquals(units[i], action.getBannerAdUnit());
        }
    }
}
