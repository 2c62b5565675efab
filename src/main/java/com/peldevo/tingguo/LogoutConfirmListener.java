/*
 * Positive button handler for the logout dialog, which drops the stored OAuth login of the account
 * the dialog was built for.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

import com.peldevo.tingguo.share.ShareMediaBase;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	private final ShareMediaBase account;
	LogoutConfirmListener(SettingsFragment fragment, ShareMediaBase account) {
		this.fragment = fragment;
		this.account = account;
	}
	public void onClick(DialogInterface dialog, int which) {
		account.deleteOauth();
	}
}
