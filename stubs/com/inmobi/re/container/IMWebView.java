/*
 * Stand-in for the ad service's rendering engine (com.inmobi.re), which is not served. It is a
 * plain WebView: it reports when its page has loaded, shows itself in a full-screen dialog for an
 * interstitial, reports the user's closing that dialog, and sends pings with real GETs.
 */
package com.inmobi.re.container;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.inmobi.re.container.mraidimpl.ResizeDimensions;

import java.net.HttpURLConnection;
import java.net.URL;

public class IMWebView extends WebView {

    public interface IMWebViewListener {
        void onShowAdScreen();

        void onError();

        void onDismissAdScreen();

        void onResize(ResizeDimensions dimension);

        void onResizeClose();

        void onExpand();

        void onExpandClose();

        void onLeaveApplication();
    }

    /**
     * Shows the page full screen and back.
     */
    public class InterstitialController {
        private Dialog dialog;

        /**
         * true shows the page in a full-screen dialog and sends the shown message; false takes
         * it down again without the closed message.
         */
        public void changeContentAreaForInterstitials(boolean expand) {
            if (expand) {
                dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.setContentView(IMWebView.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        send(closedMessage);
                    }
                });
                dialog.show();
                send(shownMessage);
                shownMessage = null;
            } else if (dialog != null) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public InterstitialController mInterstitialController = new InterstitialController();
    private Message pageFinishedMessage;
    private Message shownMessage;
    private Message closedMessage;

    public IMWebView(Context context, IMWebViewListener listener, boolean isInterstitial,
            boolean isBanner) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                send(pageFinishedMessage);
                pageFinishedMessage = null;
            }
        });
    }

    private static void send(Message message) {
        if (message != null) {
            Message.obtain(message).sendToTarget();
        }
    }

    /**
     * Called by the page when the user accepts its offer.
     */
    @JavascriptInterface
    public void acceptAction(String json) {
    }

    /**
     * Called by the page when the user rejects its offer.
     */
    @JavascriptInterface
    public void rejectAction(String json) {
    }

    public void requestOnPageFinishedCallback(Message message) {
        pageFinishedMessage = message;
    }

    public void requestOnInterstitialShown(Message message) {
        shownMessage = message;
    }

    public void requestOnInterstitialClosed(Message message) {
        closedMessage = message;
    }

    public void removeOnInterstitialCloseListener() {
        closedMessage = null;
    }

    /**
     * A GET of url on a background thread; its answer is not read.
     */
    public void sendasyncPing(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    android.util.Log.d("IMWebView", "Ping failed: " + url, e);
                }
            }
        }.start();
    }
}
