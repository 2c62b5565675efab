/*
 * Negative button handler for the purchase dialog; it does nothing, so neither the balance nor any
 * flag changes.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;

class PurchaseCancelListener implements DialogInterface.OnClickListener {
	final StoreFragment fragment;
	PurchaseCancelListener(StoreFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int which) {
	}
}
