/*
 * Switches the play button to the pause icon; PlayerPanel.onStart posts it to the UI thread.
 */
package com.peldevo.tingguo;

class PauseIconUpdater implements Runnable {
    final PlayerPanel panel;

    PauseIconUpdater(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.playButton.setImageResource(R.drawable.player_pause);
    }
}
