/*
 * Tracks whether a panel slide is running by setting the shared static PlayerPanel.animating flag
 * when an animation starts and clearing it when it ends, so togglePanel ignores taps during a
 * slide.
 */
package com.peldevo.tingguo;

import android.view.animation.Animation;

class AnimationStateListener implements Animation.AnimationListener {

    final PlayerPanel panel;

    AnimationStateListener(PlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        PlayerPanel.animating = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        PlayerPanel.animating = false;
    }
}
