/*
 * Selects the menu item before moving the ViewFlow, the same order the other menu click handlers
 * use.
 */
package com.peldevo.tingguo;

import android.view.View;

/**
 * Click handler that selects menu item 5 and then returns the ViewFlow to page 0.
 */
class StoreClickListener implements View.OnClickListener {

    final ActivityBase activity;

    StoreClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FunctionListFragment.selectItem(5);
        activity.viewFlow.setSelection(0);
    }
}
