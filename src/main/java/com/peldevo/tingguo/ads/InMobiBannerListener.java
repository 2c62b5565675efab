/*
 * Ties InMobi banner events to the InMobiBanner's visibility, loaded flag and countdown value.
 * Failure hides the container and sets remaining to -1. Success marks it loaded, lifts a negative
 * count to 0 and shows it. An interaction reports a dismissal, clears loaded and hides the
 * container. The other callbacks only log.
 */
package com.peldevo.tingguo.ads;

import android.util.Log;
import android.view.View;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

class InMobiBannerListener implements IMBannerListener {

	final InMobiBanner owner;
	InMobiBannerListener(InMobiBanner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onShowBannerScreen(IMBanner banner) {
		Log.d("Inmobi SDK", "onShowBannerScreen");
	}
	
	@Override
	public void onLeaveApplication(IMBanner banner) {
		Log.d("Inmobi SDK", "onLeaveApplication");
	}
	
	@Override
	public void onDismissBannerScreen(IMBanner banner) {
		Log.d("Inmobi SDK", "onDismissBannerScreen");
	}
	
	@Override
	public void onBannerRequestFailed(IMBanner banner, IMErrorCode code) {
		Log.d("Inmobi SDK", "onBannerRequestFailed");
		owner.container.setVisibility(View.GONE);
		// -1 is the same not-loaded value CountdownTask writes when its count ends without a load.
		owner.remaining = -1;
	}
	
	@Override
	public void onBannerRequestSucceeded(IMBanner banner) {
		Log.d("Inmobi SDK", "onBannerRequestSucceeded");
		// If the countdown already ended at -1, this lifts it to 0. A positive count keeps
		// running. The lock is the one CountdownTask takes when it ends the count.
		synchronized (owner) {
			owner.loaded = true;
			if (owner.remaining < 0) {
				owner.remaining = 0;
			}
		}
		owner.container.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBannerInteraction(IMBanner banner,
			Map<String, String> params) {
		Log.d("Inmobi SDK", "onBannerInteraction");
		owner.listener.onAdDismissed(owner);
		// Clearing loaded means a countdown that ends before the next success finishes at -1.
		owner.loaded = false;
		owner.container.setVisibility(View.GONE);
	}

}
