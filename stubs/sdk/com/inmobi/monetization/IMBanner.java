// Stand-in for the InMobi SDK's banner: a plain view with a word; a load succeeds on the main looper
// (no network). A tap on it is an interaction that leaves the app for the advertiser.
package com.inmobi.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

public class IMBanner extends TextView {
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        setText("InMobi");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xe6, 0x5c, 0x00));
        setGravity(Gravity.CENTER);
        setPadding(48, 24, 48, 24);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerInteraction(this, new HashMap<String, String>());
                listener.onLeaveApplication(this);
            }
        });
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onBannerRequestSucceeded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
