/*
 * Cancels the shared ActivityBase.toast and replaces it with a new toast that shows the given view
 * for the given duration, so a new message replaces the old one instead of queuing behind it.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Toast;

class ReplaceToastDurationRunnable implements Runnable {
    final ActivityBase activity;
    private final View view;
    private final int duration;

    ReplaceToastDurationRunnable(ActivityBase activity, View view, int duration) {
        this.activity = activity;
        this.view = view;
        this.duration = duration;
    }

    @Override
    public void run() {
        // ActivityBase.toast must already be non-null, because cancel is called on it first.
        ActivityBase.toast.cancel();
        ActivityBase.toast = new Toast(activity);
        ActivityBase.toast.setView(view);
        ActivityBase.toast.setDuration(duration);
        ActivityBase.toast.show();
    }
}
