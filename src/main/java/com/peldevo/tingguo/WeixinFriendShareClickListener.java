/*
 * Share click handler that differs from WeixinCircleShareClickListener only in passing false as
 * the third argument to share.
 */
package com.peldevo.tingguo;

import android.view.View;

class WeixinFriendShareClickListener implements View.OnClickListener {

		final ActivityBase activity;
		WeixinFriendShareClickListener(ActivityBase activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			// Shares the first clip stored under the history list key through ShareManager.
			TingClip clip = TingListManager.getInstance().getFirstClip("moo_history");
			ShareManager.getInstance().share(1, clip, false);
		}
		
	}
