/*
 * Stand-in for the ad service's Android SDK (com.inmobi.androidsdk), which is not served. It fetches
 * no ad: a load reports loaded, and the ad is a plain solid placeholder.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A full-screen ad: show() puts a solid green shape in a full-screen dialog; the user's closing
 * the dialog reports dismissed.
 */
public class IMAdInterstitial {
    private final Activity activity;
    private IMAdInterstitialListener listener;

    public IMAdInterstitial(Activity activity, String appId) {
        this.activity = activity;
    }

    public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadNewAd(IMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequestLoaded(IMAdInterstitial.this);
            }
        });
    }

    public void show() {
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(46, 125, 50));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismissAdScreen(IMAdInterstitial.this);
            }
        });
        dialog.show();
        listener.onShowAdScreen(this);
    }
}
