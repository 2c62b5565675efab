package com.peldevo.tingguo.widget;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class SpinAnimation extends RotateAnimation {
    private long elapsedOffset = 0;
    private boolean paused = false;

    public SpinAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // The offset is taken on the first paused frame. If it comes out 0, it is taken again on
        // the next frame.
        if (paused && elapsedOffset == 0) {
            elapsedOffset = currentTime - getStartTime();
        }
        
        if (paused) {
            // While paused, moving the start time keeps the elapsed time fixed, so the angle
            // stays still. resumeSpin lets time advance.
            setStartTime(currentTime - elapsedOffset);
        }
        
        return super.getTransformation(currentTime, outTransformation);
    }
    
    public void pauseSpin() {
        elapsedOffset = 0;
        paused = true;
    }
    
    public void resumeSpin() {
        paused = false;
    }
}
