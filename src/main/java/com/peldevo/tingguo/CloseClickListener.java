/*
 * Close-button handler: if a dialog exists, it empties and drops both checkbox maps, then
 * dismisses the dialog and clears its reference.
 */
package com.peldevo.tingguo;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final ShareManager owner;

	CloseClickListener(ShareManager shareManager) {
		owner = shareManager;
	}

	@Override
	public void onClick(View v) {
		if (owner.dialog != null) {
			owner.shareToCheckBox.clear();
			owner.shareToCheckBox = null;
			owner.checkBoxToShare.clear();
			owner.checkBoxToShare = null;
			owner.dialog.dismiss();
			owner.dialog = null;
		}
	}
}
