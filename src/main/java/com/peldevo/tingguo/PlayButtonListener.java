/*
 * Handles taps on the play button by reading the shared PlayerService.playState and asking the
 * panel to pause (state 0 or 999) or play (state 1 or 2).
 */
package com.peldevo.tingguo;

import android.view.View;

class PlayButtonListener implements View.OnClickListener {
    final PlayerPanel panel;

    PlayButtonListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        App.log(PlayerPanel.TAG, "onClick: " + PlayerService.playState);
        // State 2 with an unprepared cache is rewritten to 999 in the shared field itself and
        // falls into the pause branch; e.g. playState 2 with prepared false calls panel.pause().
        if (!PlayerService.prepared && PlayerService.playState == 2) {
            PlayerService.playState = 999;
        }
        PlayerService.pausedByCall = false;
        switch (PlayerService.playState) {
            case 0:
            case 999:
                panel.pause();
                break;
            case 1:
                panel.play();
                break;
            case 2:
                panel.play();
                break;
            default:
                break;
        }
    }
}
