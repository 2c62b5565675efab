package com.peldevo.tingguo.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.peldevo.tingguo.AdsManager;

class AdMobInterstitialListener extends AdListener {

	final AdMobInterstitial owner;
	AdMobInterstitialListener(AdMobInterstitial owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAdLoaded() {
		// Shows as soon as it loads; there is no separate show step.
		owner.interstitial.show();
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		// On failure, AdsManager moves to the next interstitial with false. The InMobi interstitial
		// passes true.
		AdsManager.getInstance().showNextInterstitial(false);
	}
	
	@Override
	public void onAdLeftApplication() {
		owner.listener.onAdDismissed(owner);
		Log.d("InterstitialAd", "onLeaveApplication");
	}
}
