/*
 * Cancels the shared ActivityBase.toast and shows the given view in a fresh short toast stored
 * back in that field. ActivityBase.toast must already be non-null, because cancel is called on it
 * first.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Toast;

class ReplaceToastViewRunnable implements Runnable {
    final ActivityBase activity;
    private final View view;

    ReplaceToastViewRunnable(ActivityBase activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        ActivityBase.toast.cancel();
        ActivityBase.toast = new Toast(activity);
        ActivityBase.toast.setView(view);
        ActivityBase.toast.setDuration(Toast.LENGTH_SHORT);
        ActivityBase.toast.show();
    }
}
