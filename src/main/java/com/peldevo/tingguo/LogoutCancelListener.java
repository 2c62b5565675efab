/*
 * Negative button handler for the logout dialog; it does nothing, so the account stays logged in.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	LogoutCancelListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
	}
}
