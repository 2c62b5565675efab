/*
 * Click handler for the check-in button: it credits a delta through GuoheManager, stores the
 * current time under the "qiandao" key, and leaves the button gray, disabled and relabeled.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Button;

class CheckInClickListener implements View.OnClickListener {

	final ActivityBase activity;
	CheckInClickListener(ActivityBase activityBase) {
		this.activity = activityBase;
	}
	
	@Override
	public void onClick(View v) {
		final boolean checkInTwice = StoreFragment.isQiandaoDone();
		// The delta is 60, or 120 when StoreFragment.isQiandaoDone returns true.
		final int delta = checkInTwice?120:60;
		GuoheManager.getInstance().addGuoheDelta(delta, true);
		App.instance.saveCurrentTime("qiandao");
		((Button)v).setTextColor(activity.getResources().getColor(R.color.gray));
		v.setEnabled(false);
		((Button)v).setText(R.string.shares_qiandaoed);
	}

}
