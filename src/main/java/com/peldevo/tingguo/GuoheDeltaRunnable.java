/*
 * Shows a custom toast with the signed change in the Guohe count, inflated from the toast_guohe
 * layout through the owner's shared inflater.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class GuoheDeltaRunnable implements Runnable {
    final GuoheManager owner;
    private final int delta;

    GuoheDeltaRunnable(GuoheManager owner, int delta) {
        this.owner = owner;
        this.delta = delta;
    }

    @Override
    public void run() {
        String message = "";
        int duration = Toast.LENGTH_SHORT;
        // Positive deltas get an explicit plus sign and a long toast, while negatives already
        // carry their minus from String.valueOf. For example, 5 shows "+5" long and -3 shows "-3"
        // short.
        if (delta > 0) {
            message += "+";
            duration = Toast.LENGTH_LONG;
        }
        message += String.valueOf(delta);
        View view = owner.inflater.inflate(R.layout.toast_guohe, null);
        ((TextView) view.findViewById(R.id.textGuoheDelta)).setText(message);
        Toast toast = new Toast(App.instance);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
