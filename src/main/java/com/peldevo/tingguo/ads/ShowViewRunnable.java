/*
 * Posted by NetworkPollTask once the network is available, to make the owner's ad view visible on
 * its UI thread.
 */
package com.peldevo.tingguo.ads;

import android.view.View;

class ShowViewRunnable implements Runnable {

	final NetworkPollTask task;
	ShowViewRunnable(NetworkPollTask networkPollTask) {
		this.task = networkPollTask;
	}
	
	@Override
	public void run() {
		task.owner.getView().setVisibility(View.VISIBLE);
	}

}
