/*
 * Posted by AdBase.startCountdown to hide the ad view on its UI thread.
 */
package com.peldevo.tingguo.ads;

import android.view.View;

class HideViewRunnable implements Runnable {

	final AdBase ad;
	HideViewRunnable(AdBase ad) {
		this.ad = ad;
	}
	
	@Override
	public void run() {
		ad.getView().setVisibility(View.GONE);
	}

}
