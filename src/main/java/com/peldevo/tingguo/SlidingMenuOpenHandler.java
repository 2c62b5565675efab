/*
 * Runs when the sliding menu opens. It calls updateZhanButton, then either resets the heights of
 * an OverscrollListView in a list fragment or hides the keyboard of the feedback fragment, and
 * finally hides the player panel.
 */
package com.peldevo.tingguo;

import android.support.v4.app.ListFragment;

import com.slidingmenu.lib.SlidingMenu;
import com.peldevo.tingguo.widget.OverscrollListView;

class SlidingMenuOpenHandler implements SlidingMenu.OnOpenListener {
    final ActivityBase activity;

    SlidingMenuOpenHandler(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        activity.updateZhanButton();
        if (ActivityBase.currentFragment instanceof ListFragment) {
            // ListFragment.getListView throws IllegalStateException when the fragment's content
            // view is not yet created, and that case is silently skipped.
            try {
                if (((ListFragment) ActivityBase.currentFragment).getListView() instanceof OverscrollListView) {
                    ((OverscrollListView) ((ListFragment) ActivityBase.currentFragment).getListView()).resetHeights();
                }
            } catch (IllegalStateException e) {
            }
        } else if (ActivityBase.currentFragment instanceof FeedbackFragment) {
            ((FeedbackFragment) ActivityBase.currentFragment).hideKeyboard();
        }
        PlayerPanel.getInstance().hide();
    }
}
