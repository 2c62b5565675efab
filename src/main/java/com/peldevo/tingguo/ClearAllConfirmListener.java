/*
 * Positive button handler for the clear-downloads dialog, which wipes every download record and
 * file through the fragment's resetDownloads.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	ClearAllConfirmListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
		fragment.resetDownloads();
	}
}
