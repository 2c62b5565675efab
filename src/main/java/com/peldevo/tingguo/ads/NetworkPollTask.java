package com.peldevo.tingguo.ads;

import com.peldevo.tingguo.ActivityBase;
import com.peldevo.tingguo.util.NetworkUtils;

import java.util.TimerTask;

class NetworkPollTask extends TimerTask {

	final AdBase owner;
	NetworkPollTask(AdBase owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Keeps polling while NetworkUtils.isNetworkAvailable returns false or the view is null. It cancels only
		// after posting the show.
		if (NetworkUtils.isNetworkAvailable(ActivityBase.instance)) {
			if (owner.getView() != null) {
				owner.getView().post(new ShowViewRunnable(this));
				cancel();
			}
		}
	}

}
