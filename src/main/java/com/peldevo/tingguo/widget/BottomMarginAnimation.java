/*
 * Slides a view inside a FrameLayout by animating its bottom margin from the value it has at
 * construction to a target, which is either a given margin, or 0 to show the view and minus its
 * height to push it below. Each frame writes the interpolated margin into the view's own layout
 * params and requests layout, and the frame at full time writes the exact target once.
 */
package com.peldevo.tingguo.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class BottomMarginAnimation extends Animation {
    private int originalMargin, targetMargin;
    private FrameLayout.LayoutParams layoutParams;
    private View target;
    private boolean wasVisible = false;
    private boolean finished = false;

    public BottomMarginAnimation(View v, int duration, int newBottomMargin) {
        setDuration(duration);
        target = v;
        // The cast needs the view to sit in a FrameLayout; any other layout params throw
        // ClassCastException.
        layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
        wasVisible = (target.getVisibility() == View.VISIBLE);
        originalMargin = layoutParams.bottomMargin;
        targetMargin = newBottomMargin;
    }

    public BottomMarginAnimation(View v, int duration, boolean show) {
        setDuration(duration);
        target = v;
        layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
        wasVisible = (target.getVisibility() == View.VISIBLE);
        originalMargin = layoutParams.bottomMargin;
        if (show)
            targetMargin = 0;
        else
            targetMargin = 0 - v.getHeight();
        // The view is made visible for hide as well, so it stays visible while it slides out.
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0f) {
            // Example: margin 0, target -120, time 0.5 gives -60; the int cast truncates toward
            // zero.
            layoutParams.bottomMargin = originalMargin
                    + (int) ((targetMargin - originalMargin) * interpolatedTime);
            target.requestLayout();
        } else if (!finished) {
            layoutParams.bottomMargin = targetMargin;
            target.requestLayout();
            finished = true;
        }
    }
}
