/*
 * Dialog key listener that dismisses the dialog when the menu key arrives. Because it returns
 * false, every key, the menu key included, is left unconsumed for default handling.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyDismissListener implements DialogInterface.OnKeyListener {
    final ActivityBase activity;

    MenuKeyDismissListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dialog.dismiss();
        }
        return false;
    }
}
