package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.view.View;

import com.peldevo.tingguo.ActivityBase;
import com.peldevo.tingguo.util.NetworkUtils;

import java.util.Timer;

/**
 * Shared countdown and visibility logic. remaining counts down from interval once per second.
 */
public abstract class AdBase {

	int interval;
	AdEventListener listener;
	int remaining;
	
	/**
	 * Gives the ad a chance to load its resources ahead of time.
	 */
	public void preload() {
		
	}

	public void resume() {
		
	}
	
	/**
	 * Hides the view now, and CountdownTask shows it again after interval ticks. For example,
	 * interval 5 shows the view after about 5 seconds. Each call starts a new Timer.
	 */
	public void startCountdown() {
		remaining = interval;
		if (getView() != null) {
			getView().post(new HideViewRunnable(this));
		}
		new Timer().schedule(new CountdownTask(this), 1000, 1000);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getRemaining() {
		return remaining;
	}
	
	public void setListener(AdEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns whether the ad has loaded.
	 */
	public boolean isLoaded() {
		// Subclasses that don't track loading count as loaded.
		return true;
	}

	/**
	 * Shows the ad view only when online; otherwise polls the network every 3 seconds.
	 */
	public void showWhenOnline() {
		// getView must not be null here. The countdown posts this only when it is not null.
		if (!NetworkUtils.isNetworkAvailable(ActivityBase.instance)) {
			new Timer().schedule(new NetworkPollTask(this), 3000, 3000);
		} else {
			getView().setVisibility(View.VISIBLE);
		}
	}

	public abstract View getView();

	public abstract void createView(Activity activity);

	public abstract void release();

	/**
	 * Returns whether this ad is an interstitial ad.
	 */
	public abstract boolean isInterstitial();
}
