/*
 * Timer task that clears the activity's exitPending flag when it fires, writing it from the
 * Timer's thread.
 */
package com.peldevo.tingguo;

import java.util.TimerTask;

class ResetFlagTask extends TimerTask {
    final ActivityBase activity;

    ResetFlagTask(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
