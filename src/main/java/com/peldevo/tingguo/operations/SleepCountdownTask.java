/*
 * Runs on the Timer's background thread once per tick and hands the real work to the UI thread
 * through ActivityBase.instance, so the label and the shared counter are touched only there.
 */
package com.peldevo.tingguo.operations;

import android.widget.TextView;

import com.peldevo.tingguo.ActivityBase;

import java.util.TimerTask;

class SleepCountdownTask extends TimerTask {
    private final TextView textView;
    final SleepTimer timer;

    SleepCountdownTask(final SleepTimer timer, final TextView textView) {
        this.timer = timer;
        this.textView = textView;
    }

    @Override
    public void run() {
        ActivityBase.instance.runOnUiThread(new SleepCountdownUpdater(this, textView));
    }
}
