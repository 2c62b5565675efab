// Stand-in for the AdMob SDK's interstitial: loading reports loaded on the main looper (no network);
// show() opens a full-screen dialog with a word. Tapping it leaves the app for the advertiser and
// closes it; back closes it too.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads with no ad unit ID set; AdMob's InterstitialAd throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Opens even before any load, while AdMob's shows nothing until an ad has loaded.
     */
    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText("AdMob");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1a, 0x73, 0xe8));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
