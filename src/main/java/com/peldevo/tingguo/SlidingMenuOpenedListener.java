package com.peldevo.tingguo;

import com.slidingmenu.lib.SlidingMenu;

class SlidingMenuOpenedListener implements SlidingMenu.OnCloseListener {
    final ActivityBase activity;

    SlidingMenuOpenedListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        // Calls updateZhanButton each time the sliding menu invokes this callback.
        activity.updateZhanButton();
    }
}
