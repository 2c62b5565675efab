/*
 * Performs one countdown tick on the UI thread: it decrements the shared seconds, pauses playback
 * when the count reaches zero and refreshes the label.
 */
package com.peldevo.tingguo.operations;

import android.widget.TextView;

import com.peldevo.tingguo.PlayerPanel;
import com.peldevo.tingguo.R;
import com.peldevo.tingguo.util.TimeFormatter;

class SleepCountdownUpdater implements Runnable {
    private final TextView textView;
    final SleepCountdownTask task;

    SleepCountdownUpdater(final SleepCountdownTask task, final TextView textView) {
        this.task = task;
        this.textView = textView;
    }

    @Override
    public void run() {
        task.timer.secondsLeft--;
        // When the count is already 0, a tick makes it -1, which is reset to 0 with no pause and
        // no redraw. Pausing therefore happens only on the tick from 1 to 0, and a timer brought
        // to 0 with the minus button does not pause.
        if (task.timer.secondsLeft < 0) {
            task.timer.secondsLeft = 0;
        } else {
            if (task.timer.secondsLeft == 0) {
                if (PlayerPanel.getInstance() != null) {
                    PlayerPanel.getInstance().pause();
                }
            }
            String timeLeft = String.format(task.timer.getContext().getString(R.string.settings_time_left),
                    TimeFormatter.formatTime(task.timer.secondsLeft));
            textView.setText(timeLeft);
        }
    }
}
