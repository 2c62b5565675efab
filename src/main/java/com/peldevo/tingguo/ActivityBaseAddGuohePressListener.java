package com.peldevo.tingguo;

import android.view.View;

class ActivityBaseAddGuohePressListener implements View.OnClickListener {
    final ActivityBase activity;

    ActivityBaseAddGuohePressListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Selects item 1, where GuohePurchaseClickListener selects item 0. Both then call
        // viewFlow.a(0).
        FunctionListFragment.selectItem(1);
        activity.viewFlow.a(0);
    }
}
