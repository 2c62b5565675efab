/*
 * Runnable that shows the given view in a new short toast built on App.instance rather than on the
 * stored activity.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Toast;

class ToastViewRunnable implements Runnable {
    final ActivityBase activity;
    private final View view;

    ToastViewRunnable(ActivityBase activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Toast toast = new Toast(App.instance);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
