/*
 * Close callback for the sliding menu. It keeps no state and forwards each close to the activity
 * given at construction.
 */
package com.peldevo.tingguo;

import com.slidingmenu.lib.SlidingMenu;

class SlidingMenuCloseListener implements SlidingMenu.OnCloseListener {
    final ActivityBase activity;

    SlidingMenuCloseListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        // Calls updateZhanButton each time the sliding menu invokes this callback.
        activity.updateZhanButton();
    }
}
