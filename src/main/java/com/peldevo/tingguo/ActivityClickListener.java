package com.peldevo.tingguo;

import android.view.View;

/**
 * Click handler that selects menu item 5 and then sets the activity's drawer state.
 */
class ActivityClickListener implements View.OnClickListener {

    final ActivityBase activity;

    ActivityClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MenuSelector.selectItem(5);
        activity.drawer.setState(0);
    }
}
