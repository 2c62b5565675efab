package com.peldevo.tingguo.ads;

import com.peldevo.tingguo.AdsManager;

import java.util.TimerTask;

/**
 * Runs on a Timer thread and decrements the owner's remaining once per tick.
 */
class CountdownTask extends TimerTask {

	final AdBase owner;
	
	CountdownTask(AdBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.remaining--;
		// The countdown ends at 0 when the ad is loaded, or -1 when it is not, and then stops
		// ticking.
		if (owner.remaining <= 0) {
			// Under the owner's lock, so a load that succeeds meanwhile is not overwritten with -1.
			synchronized (owner) {
				if (owner.isLoaded()) {
					owner.remaining = 0;	
				} else {
					owner.remaining = -1;
				}
			}
			
			cancel();

			if (owner.isInterstitial()) {
				AdsManager.getInstance().updateInterstitialState(owner);
			}
			
			if (owner.getView() != null) {
				owner.getView().post(new ShowWhenOnlineRunnable(this));
			}
		}		
	}

}
