/*
 * Click handler that jumps to a menu entry and returns the activity's ViewFlow to its first page.
 * The menu index is its only difference from MainPageClickListener.
 */
package com.peldevo.tingguo;

import android.view.View;

class DownloadedClickListener implements View.OnClickListener {
    final ActivityBase activity;

    DownloadedClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Selects item 1, where MainPageClickListener selects item 0. Both then call
        // viewFlow.setSelection(0).
        FunctionListFragment.selectItem(1);
        activity.viewFlow.setSelection(0);
    }
}
