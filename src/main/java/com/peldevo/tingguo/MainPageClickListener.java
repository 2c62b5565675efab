/*
 * Click handler that returns to menu item 0 and ViewFlow page 0.
 */
package com.peldevo.tingguo;

import android.view.View;

class MainPageClickListener implements View.OnClickListener {
    final ActivityBase activity;

    MainPageClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // pendingTitle is cleared only when another item was selected, so re-selecting item 0
        // keeps it.
        if (FunctionListFragment.getSelectedIndex() != 0) {
            activity.pendingTitle = null;
        }
        // selectItem runs after the index check, so the check still sees the previous selection.
        FunctionListFragment.selectItem(0);
        activity.viewFlow.setSelection(0);
    }
}
