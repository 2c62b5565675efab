// Stand-in for the InMobi SDK's interstitial: loading reports loaded on the main looper (no network);
// show() opens a full-screen dialog with a word. Tapping it is an interaction that leaves the app and
// closes it; back closes it too.
package com.inmobi.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

public class IMInterstitial {
    private final Activity activity;
    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String appId) {
        this.activity = activity;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("InMobi");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0xe6, 0x5c, 0x00));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInterstitialInteraction(this, new HashMap<String, String>());
                listener.onLeaveApplication(this);
            }
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismissInterstitialScreen(this);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onShowInterstitialScreen(this);
        }
    }
}
