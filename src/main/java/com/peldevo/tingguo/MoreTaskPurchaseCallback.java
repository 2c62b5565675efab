/*
 * Runs after the more-tasks purchase is confirmed and sets the download manager's static
 * concurrent-download limit to 3.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.download.services.DownloadManager;

class MoreTaskPurchaseCallback implements StoreFragment.PurchaseCallback {
	final MoreTaskClickListener clickListener;
	MoreTaskPurchaseCallback(MoreTaskClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onPurchased() {
		DownloadManager.maxConcurrent = 3;
	}
}
