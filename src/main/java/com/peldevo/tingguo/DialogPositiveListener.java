/*
 * Positive-button listener for the play dialog. It plays its clip through PlayerPanel only while
 * that clip's id matches the handler's current clip.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

/*package*/class DialogPositiveListener implements DialogInterface.OnClickListener{

    final PlayClickHandler handler;
    private final TingClip clip;

    DialogPositiveListener(PlayClickHandler handler, TingClip clip) {
        this.handler = handler;
        this.clip = clip;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (clip.id == handler.clip.id) {
            PlayerPanel.getInstance().playClip(clip,1);
        }
    }

}
