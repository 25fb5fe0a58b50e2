/*
 * Stand-in for the ad service's Android SDK (com.inmobi.androidsdk), which is not served. It fetches
 * no ad: a load reports loaded, and the ad is a plain solid placeholder.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner slot: a solid blue shape that fills the space it is given.
 */
public class IMAdView extends View {
    /**
     * The slot's ad unit, one of the sizes the server names (9 for 320x48, 10 for 300x250, ...).
     */
    public final int adUnit;
    private IMAdListener listener;
    private int refreshInterval;

    public IMAdView(Activity activity, int adUnit, String appId) {
        super(activity);
        this.adUnit = adUnit;
        setBackgroundColor(Color.rgb(21, 101, 192));
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void loadNewAd(IMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdRequestLoaded(IMAdView.this);
                }
            }
        });
    }
}
