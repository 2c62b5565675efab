/*
 * Passes every touch on the handle view to the gesture detector of the current static PlayerPanel
 * instance, not the stored panel, and always consumes the event.
 */
package com.peldevo.tingguo;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener implements View.OnTouchListener {
    final PlayerPanel panel;

    HandleTouchListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PlayerPanel.getInstance().gestureHandler.onTouchEvent(event);
        return true;
    }
}
