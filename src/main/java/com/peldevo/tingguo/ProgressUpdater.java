/*
 * Writes a position in seconds to the seek bar and current-time label; updateProgress posts it so
 * timer ticks change views on the UI thread.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.util.TimeFormatter;

class ProgressUpdater implements Runnable {
    final PlayerPanel panel;
    private final int progress;

    ProgressUpdater(PlayerPanel panel, int progress) {
        this.panel = panel;
        this.progress = progress;
    }

    @Override
    public void run() {
        panel.progressBar.setProgress(progress);
        panel.curTimeText.setText(TimeFormatter.formatTime(progress));
    }
}
