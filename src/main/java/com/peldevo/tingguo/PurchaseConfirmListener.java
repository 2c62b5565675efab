/*
 * Completes a confirmed store purchase. It commits the item's prefs flag that StoreFragment's done
 * checks read, disables and relabels the button, and applies the stored delta to the balance; the
 * delta is negative for the store's items, such as -1200. It then shows a toast and finally runs
 * the optional callback.
 */
package com.peldevo.tingguo;

import android.content.DialogInterface;
import android.widget.Button;

class PurchaseConfirmListener implements DialogInterface.OnClickListener {
	final StoreFragment fragment;
	private final String key;
	private final Button button;
	private final int price;
	private final StoreFragment.PurchaseCallback callback;
	PurchaseConfirmListener(StoreFragment fragment, String key, Button button, int neededGuoheDelta, StoreFragment.PurchaseCallback callback) {
		this.fragment = fragment;
		this.key = key;
		this.button = button;
		this.price = neededGuoheDelta;
		this.callback = callback;
	}
	public void onClick(DialogInterface dialog, int which) {
		App.instance.getPrefs().edit().putBoolean(key, true).commit();
		fragment.markAsBought(button);
		fragment.storeManager.addGuoheDelta(price, false);
		ActivityBase.instance.showToastSuccess();
		
		if (callback != null) {
			callback.onPurchased();
		}
	}
}
