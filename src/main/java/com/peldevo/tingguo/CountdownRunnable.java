package com.peldevo.tingguo;

import android.view.View;

import com.peldevo.tingguo.util.TimeFormatter;

/*package*/class CountdownRunnable implements Runnable {

    final AdsManager.CountdownTask state;

    CountdownRunnable(AdsManager.CountdownTask countdownTask) {
        state = countdownTask;
    }

    @Override
    public void run() {
        // shown is set on the first tick, when the view is made visible, and reset when the
        // count reaches zero.
        if (!state.shown) {
            state.manager.countdownView.setVisibility(View.VISIBLE);
            state.shown = true;
        }

        String text = String.format(state.manager.countdownView.getContext().getString(R.string.shares_cd), TimeFormatter.formatTime(state.remainingSeconds));
        state.manager.countdownView.setText(text);
        // At zero the final text is still shown briefly, then the view is hidden and the task
        // cancelled.
        if (state.remainingSeconds == 0) {
            state.manager.countdownView.setVisibility(View.GONE);
            state.shown = false;
            state.cancel();
        }
    }
}
