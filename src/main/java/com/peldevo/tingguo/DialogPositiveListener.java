package com.peldevo.tingguo;

import android.content.DialogInterface;

/*package*/class DialogPositiveListener implements DialogInterface.OnClickListener{

    final PlayClickHandler handler;
    private final TingClip clip;

    DialogPositiveListener(PlayClickHandler handler2, TingClip clip2) {
        handler = handler2;
        clip = clip2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Plays only if the confirmed clip has the same id as the handler's clip, so a change
        // reported for another clip is ignored.
        if (clip.id == handler.clip.id) {
            PlayerPanel.getInstance().playClip(clip,1);
        }
    }

}
