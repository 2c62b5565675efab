/*
 * Slides two views by growing their right margins on every run: the left view by 2 px and the
 * right view by 1 px. Each run reposts itself for 32 ms later, so after 10 runs the views have
 * moved 20 px and 10 px.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.FrameLayout;

/*package*/class MarginAnimator implements Runnable {

    final ActivitySplash splash;
    private final View leftView, rightView;

    MarginAnimator(ActivitySplash activity, View leftView, View rightView) {
        splash = activity;
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    public void run() {
        // Both views must have FrameLayout.LayoutParams, or these casts fail.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leftView.getLayoutParams();
        layoutParams.rightMargin += 2;
        leftView.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) rightView.getLayoutParams();
        layoutParams.rightMargin += 1;
        rightView.setLayoutParams(layoutParams);
        leftView.postDelayed(this, 32);
    }
}
