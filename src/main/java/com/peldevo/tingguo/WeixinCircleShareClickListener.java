/*
 * Share click handler that uses share type 1 with true as the third argument, where
 * WeixinFriendShareClickListener passes false. The clip is looked up again at each click.
 */
package com.peldevo.tingguo;

import android.view.View;

final class WeixinCircleShareClickListener implements View.OnClickListener {
    final ActivityBase activity;

    WeixinCircleShareClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    /**
     * Shares whichever clip is first in the "moo_history" list at click time.
     */
    public void onClick(View v) {
        TingClip clip = TingListManager.getInstance()
            .getFirstClip("moo_history");

        ShareManager.getInstance().share(1, clip, true);
    }
}
