/*
 * Negative button handler for the clear-downloads dialog; it does nothing, and the dialog closes
 * on its own.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class ClearAllCancelListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	ClearAllCancelListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
	}
}
