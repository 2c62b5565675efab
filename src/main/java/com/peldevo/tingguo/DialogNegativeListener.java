/*
 * Negative-button listener attached by PlayClickHandler.showPlayDialog; pressing that button just
 * lets the dialog close.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

/*package*/class DialogNegativeListener implements DialogInterface.OnClickListener {

    final PlayClickHandler handler;

    DialogNegativeListener(PlayClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

}
