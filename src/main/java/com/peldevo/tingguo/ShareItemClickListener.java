/*
 * Checkbox handler for one share target. Android toggles the box before onClick runs, so each
 * toggle() here undoes that: when offline, while authorization starts, or when an authorized
 * target that is not current is tapped.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.CheckBox;

import com.peldevo.tingguo.share.ShareMediaBase;

class ShareItemClickListener implements View.OnClickListener {
	final ShareManager owner;

	ShareItemClickListener(ShareManager shareManager, ShareMediaBase share,
			CheckBox checkBox) {
		owner = shareManager;
		this.share = share;
		this.checkBox = checkBox;
	}

	ShareMediaBase share;
	CheckBox checkBox;

	@Override
	public void onClick(View v) {
		if (!ActivityBase.instance.checkNetworkAvailable()) {
			checkBox.toggle();
			return;
		}
		
		if (!share.isOauthed()) {
			checkBox.toggle();
			share.startOauth();
		} else {
			// Tapping the already-current target keeps the new checked state; tapping another one
			// only makes it current.
			if (owner.currentShare != share) {
				checkBox.toggle();
			}
			owner.selectShare(share);
		}
	}
}
