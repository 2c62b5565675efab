// Stand-in for the MobiSage SDK's banner: a plain view with a word, shown at once; no network.
package com.mobisage.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobiSageAdBanner extends TextView {
    private MobiSageAdBannerListener listener;

    public MobiSageAdBanner(Activity activity) {
        super(activity);
        setText("MobiSage");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        setGravity(Gravity.CENTER);
        setPadding(48, 24, 48, 24);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onMobiSageBannerClick(this);
            }
        });
    }

    /**
     * Ignored: this banner never changes, unlike MobiSage's, which reloads its ad at this
     * interval.
     */
    public void setAdRefreshInterval(int interval) {
    }

    public void setAnimeType(int type) {
    }

    public void setMobiSageAdBannerListener(MobiSageAdBannerListener listener) {
        this.listener = listener;
    }

    public void destoryAdView() {
        listener = null;
    }
}
