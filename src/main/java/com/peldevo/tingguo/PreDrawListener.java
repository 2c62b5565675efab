/*
 * Runs once before the first draw to measure the player control layout and hide the player view by
 * that height. It saves the negative height as handleOffset, applies it as the bottom margin,
 * unregisters itself, moves the handle to match and schedules the circle animation 500 ms later.
 */
package com.peldevo.tingguo;

import android.util.Log;
import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PlayerPanel panel;

    PreDrawListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onPreDraw() {
        int height = panel.playerControlLayout.getMeasuredHeight();
        if (height == 0) {
            // A zero measured height falls back to 150 px, so the offset is never 0.
            height = 150;
            Log.e(PlayerPanel.TAG, "This is impossible");
        }
        App.log(PlayerPanel.TAG, "onPreDraw: " + height);
        panel.handleOffset = -height;
        panel.playerLayoutParams.bottomMargin = panel.handleOffset;
        panel.playerView.setLayoutParams(panel.playerLayoutParams);
        panel.playerView.getViewTreeObserver().removeOnPreDrawListener(this);

        panel.playerView.postDelayed(new CircleStartRunnable(this), 500);
        panel.moveHandle();
        return true;
    }
}
