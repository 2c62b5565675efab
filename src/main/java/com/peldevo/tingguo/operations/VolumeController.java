/*
 * Volume slider view: it loads the stored 0-100 setting into a SeekBar, and VolumeChangeListener
 * saves user changes and calls notifyVolumeChanged. getVolume converts the same stored setting
 * into a float for playback, so the slider and the played volume share the single preference key
 * "mediavolume".
 */
package com.peldevo.tingguo.operations;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.peldevo.tingguo.App;
import com.peldevo.tingguo.R;

public class VolumeController extends FrameLayout {

    public VolumeController(final Context context) {
        super(context);
        initView();
    }

    public VolumeController(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VolumeController(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.operation_volume_controller, this);
        SeekBar seekBar = (SeekBar)findViewById(R.id.progressBarVolume);
        // A missing preference counts as 100, which getVolume turns into full volume; the listener
        // is attached after this call, so the initial value triggers no callback.
        seekBar.setProgress(App.instance.getPrefs().getInt("mediavolume", 100));
        seekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
    }

    // Maps the stored 0-100 setting onto a logarithmic volume curve
    public static float getVolume() {
        // Example: a setting of 0 gives 0, 90 gives 1 - log(10)/log(100) = 0.5, and 99 and 100
        // give 1.
        return (float)(1 - Math.log(Math.max(1, 100 - App.instance.getPrefs().getInt("mediavolume", 100))) / Math.log(100));
    }

    /**
     * Starts MediaPlayService with type 7; setPackage limits the intent to this app's own package,
     * so it resolves only to this app's service.
     */
    public void notifyVolumeChanged() {
        Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
        intent.putExtra("type", 7);
        intent.setPackage(getContext().getPackageName());
        getContext().startService(intent);
    }
}
