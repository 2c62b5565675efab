package com.peldevo.tingguo;

import com.slidingmenu.lib.SlidingMenu;

class SlidingMenuOpenedListener implements SlidingMenu.b_2 {
    final ActivityBase activity;

    SlidingMenuOpenedListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Calls updateZhanButton each time the sliding menu invokes this callback.
        activity.updateZhanButton();
    }
}
