/*
 * Negative button handler for the clear-history dialog; it does nothing, so history is kept and
 * the dialog simply closes.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	ClearHistoryCancelListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
	}
}
