/*
 * Acts only when an animation ends, so any data reload waits until the animation has finished.
 * Start and repeat are ignored.
 */
package com.peldevo.tingguo;

import android.view.animation.Animation;

/**
 * After a menu collapse, only CollectedListFragment reloads its data. Other lists are left
 * unchanged.
 */
class MenuCollapseListener implements Animation.AnimationListener {
    /**
     * May be null, in which case onAnimationEnd does nothing.
     */
    final TingListFragment fragment;

    MenuCollapseListener(TingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment != null && fragment instanceof CollectedListFragment) {
            fragment.refreshData();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
