/*
 * Each second while state is 0 and a panel activity exists, adds 1000 ms to the current clip's
 * position, and refreshes the progress UI unless the user is seeking.
 */
package com.peldevo.tingguo;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final PlayerPanel panel;

    ProgressTimerTask(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.activity != null && PlayerService.playState == 0 && PlayerService.currentClip != null) {
            PlayerService.currentClip.curDuration += 1000;
            if (!panel.isSeeking) {
                panel.updateProgress(PlayerService.currentClip);
            }
        }
    }
}
