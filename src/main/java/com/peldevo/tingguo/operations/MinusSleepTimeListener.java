/*
 * Handles the sleep timer's minus button, shortening SleepTimer.secondsLeft and redrawing its
 * label straight away.
 */
package com.peldevo.tingguo.operations;

import android.view.View;
import android.widget.TextView;

import com.peldevo.tingguo.R;
import com.peldevo.tingguo.util.TimeFormatter;

class MinusSleepTimeListener implements View.OnClickListener {
    private final TextView textView;
    final SleepTimer timer;

    MinusSleepTimeListener(final SleepTimer timer, final TextView textView) {
        this.timer = timer;
        this.textView = textView;
    }

    @Override
    public void onClick(final View v) {
        // Exactly 3600 still takes the 10-minute step, so 5400 drops to 3600 and then to 3000; the
        // result is floored at 0, e.g. 300 becomes 0.
        if (timer.secondsLeft <= 3600) {
            timer.secondsLeft -= 600;
        } else {
            timer.secondsLeft -= 1800;
        }
        if (timer.secondsLeft < 0) {
            timer.secondsLeft = 0;
        }
        String timeLeft = String.format(timer.getContext().getString(R.string.settings_time_left), TimeFormatter.formatTime(timer.secondsLeft));
        textView.setText(timeLeft);
    }
}
