/*
 * Runnable holding an activity and a LinearLayout; when run, it passes both to the shared
 * AdsManager's showBanner.
 */
package com.peldevo.tingguo;

import android.widget.LinearLayout;

class AdsShowRunnable implements Runnable {
    final ActivityBase activity;
    private final LinearLayout layout;

    AdsShowRunnable(ActivityBase activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        AdsManager.getInstance().showBanner(activity, layout);
    }
}
