/*
 * Passes every touch on the player view to the current panel's gesture detector and always
 * consumes it, so taps and flings there toggle the panel.
 */
package com.peldevo.tingguo;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener {
    final PlayerPanel panel;

    PlayerTouchListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PlayerPanel.getInstance().gestureHandler.onTouchEvent(event);
        return true;
    }
}
