/*
 * Runnable that shows the string resource messageId in a short standard toast, using the stored
 * activity as context.
 */
package com.peldevo.tingguo;

import android.widget.Toast;

class ToastMessageRunnable implements Runnable{
    final ActivityBase activity;
    private final int messageId;

    ToastMessageRunnable(ActivityBase activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
