/*
 * On click, loads share text from the weibosendtexts array resource into ShareManager, then shows
 * the share dialog.
 */
package com.peldevo.tingguo;

import android.view.View;

/*package*/class ShareClickListener implements View.OnClickListener {

    final ActivityBase activity;

    ShareClickListener(ActivityBase base) {
        activity = base;
    }

    @Override
    public void onClick(View view) {
        ShareManager.getInstance().setShareText(R.array.weibosendtexts, null);
        ShareManager.getInstance().showShareDialog();
    }

}
