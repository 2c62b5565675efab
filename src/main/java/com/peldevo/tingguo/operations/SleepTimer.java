/*
 * Composite view for the sleep timer: it inflates its layout, shows the remaining time, wires the
 * add and minus buttons and starts the countdown. secondsLeft is the shared state: the two button
 * listeners change it and SleepCountdownUpdater decrements it, all on the UI thread. The Timer is
 * cancelled when the view is detached.
 */
package com.peldevo.tingguo.operations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevo.tingguo.R;
import com.peldevo.tingguo.util.TimeFormatter;

import java.util.Timer;

public class SleepTimer extends FrameLayout {

    /**
     * Package-private so the listeners and the updater can read and write it; it starts at 0, so
     * nothing counts down until the user adds time.
     */
    int secondsLeft;
    /**
     * Each view instance creates its own Timer, which runs its own background thread.
     */
    Timer timer;

    public SleepTimer(final Context context) {
        super(context);
        initView();
    }

    public SleepTimer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SleepTimer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.operation_sleep_timer, this);

        // secondsLeft is still 0 here, so the label first shows the formatted zero time.
        String timeLeft = String.format(getContext().getString(R.string.settings_time_left), TimeFormatter.formatTime(secondsLeft));
        TextView textView = (TextView)findViewById(R.id.textSleepTimeLeft);
        textView.setText(timeLeft);

        findViewById(R.id.btnAddSleepTimer).setOnClickListener(new AddSleepTimeListener(this, textView));
        findViewById(R.id.btnMinusSleepTimer).setOnClickListener(new MinusSleepTimeListener(this, textView));

        // Counts the remaining time down once per second
        timer = new Timer();
        timer.schedule(new SleepCountdownTask(this, textView), 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves its window only when its screen closes; the countdown ends with it.
        timer.cancel();
    }
}
