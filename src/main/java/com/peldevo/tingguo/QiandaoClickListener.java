/*
 * Turns a click on the qiandao store button into a purchase confirmation for storeqiandao at a
 * cost of 1200, with no callback.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Button;

class QiandaoClickListener implements View.OnClickListener {
	
	final StoreFragment fragment;
	private final Button button;
	
	QiandaoClickListener(StoreFragment fragment, Button button) {
		this.fragment = fragment;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		fragment.confirmPurchase(-1200, "storeqiandao", button, null);
	}
}
