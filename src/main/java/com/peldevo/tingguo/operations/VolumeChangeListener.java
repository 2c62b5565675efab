/*
 * Saves the volume slider position under the preference key that VolumeController also reads, then
 * asks it to notify the playback service.
 */
package com.peldevo.tingguo.operations;

import android.widget.SeekBar;

import com.peldevo.tingguo.App;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeController volumeController;

    VolumeChangeListener(final VolumeController volumeController) {
        this.volumeController = volumeController;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags are saved and sent; programmatic progress changes, where fromUser is
        // false, write nothing.
        if (fromUser) {
            App.instance.getPrefs().edit().putInt("mediavolume", progress).apply();
            volumeController.notifyVolumeChanged();
        }
    }
}
