/*
 * Positive button handler for the clear-history dialog: it deletes every row of the history table,
 * then shows a success toast, which requires the hosting activity to be an ActivityBase.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;
	ClearHistoryConfirmListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
		TingDatabase.getInstance().getWritableDatabase().delete("history", null, null);
		((ActivityBase)fragment.getActivity()).showToastSuccess();
	}
}
