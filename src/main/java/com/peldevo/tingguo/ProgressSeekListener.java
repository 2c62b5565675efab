/*
 * Lets the user seek by dragging the progress bar, whose units are seconds. While dragging,
 * isSeeking stops the timer from moving the bar and the time label follows the thumb; on release
 * the position is sent to the service as type 3 in milliseconds and saved to history.
 */
package com.peldevo.tingguo;

import android.content.Intent;
import android.widget.SeekBar;

import com.peldevo.tingguo.util.TimeFormatter;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerPanel panel;

    ProgressSeekListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        panel.isSeeking = false;
        if (PlayerService.currentClip != null) {
            App.log(PlayerPanel.TAG, "onStopTrackingTouch: " + seekBar.getProgress());
            // The target is clamped to lastPosition, the playable limit of the cached data; e.g.
            // progress 300 with lastPosition 224 sends 224000 ms.
            int destPos = seekBar.getProgress() > PlayerService.lastPosition ? PlayerService.lastPosition * 1000 : seekBar.getProgress() * 1000;
            Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
            intent.putExtra("type", 3);
            intent.setPackage(panel.activity.getPackageName());
            intent.putExtra("pos", destPos);
            panel.activity.startService(intent);

            // Updating curDuration here lets the next timer tick continue from the new position.
            PlayerService.currentClip.curDuration = destPos;
            ((ActivityBase) panel.activity).saveHistory(PlayerService.currentClip, destPos);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        panel.isSeeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            panel.curTimeText.setText(TimeFormatter.formatTime(seekBar.getProgress()));
        }
    }
}
