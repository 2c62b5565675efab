/*
 * Handles the sleep timer's add button: each click lengthens the shared countdown in
 * SleepTimer.secondsLeft and redraws the label at once, without waiting for the next tick.
 */
package com.peldevo.tingguo.operations;

import android.view.View;
import android.widget.TextView;

import com.peldevo.tingguo.R;
import com.peldevo.tingguo.util.TimeFormatter;

class AddSleepTimeListener implements View.OnClickListener {
    private final TextView textView;
    final SleepTimer timer;

    AddSleepTimeListener(final SleepTimer timer, final TextView textView) {
        this.timer = timer;
        this.textView = textView;
    }

    @Override
    public void onClick(final View v) {
        // Steps are 10 minutes below one hour and 30 minutes from one hour up, capped at four
        // hours; e.g. 3000 becomes 3600, 3600 becomes 5400, and 13000 becomes 14800, which is cut
        // to 14400.
        if (timer.secondsLeft < 3600) {
            timer.secondsLeft += 600;
        } else {
            timer.secondsLeft += 1800;
        }
        if (timer.secondsLeft > 4 * 60 * 60) {
            timer.secondsLeft = 4 * 60 * 60;
        }
        String timeLeft = String.format(timer.getContext().getString(R.string.settings_time_left), TimeFormatter.formatTime(timer.secondsLeft));
        textView.setText(timeLeft);
    }
}
