/*
 * Turns a click on the more-tasks store button into a purchase confirmation for storemoretask at
 * 12000, passing a callback that runs after confirmation.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Button;

class MoreTaskClickListener implements View.OnClickListener {
	
	final StoreFragment fragment;
	private final Button button;
	
	MoreTaskClickListener(StoreFragment fragment, Button button) {
		this.fragment = fragment;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		fragment.confirmPurchase(-12000, "storemoretask", button,
				new MoreTaskPurchaseCallback(this));
	}

}
