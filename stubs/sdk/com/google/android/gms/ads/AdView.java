// Stand-in for the AdMob SDK's banner: a plain view with a word, shown at once; no network. A tap on it
// leaves the app for the advertiser, as a clicked ad does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("AdMob");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads with no ad unit ID or size set, where AdMob's AdView throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
