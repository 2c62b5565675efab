/*
 * Interstitial AdBase with no view: createView and release do nothing and getView returns null, so
 * the null checks in AdBase and CountdownTask skip the view steps. preload builds and loads an
 * InterstitialAd on ActivityBase.instance and attaches an AdMobInterstitialListener, which shows
 * the ad once it loads.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.peldevo.tingguo.ActivityBase;

public class AdMobInterstitial extends AdBase {

	/**
	 * Package-private so AdMobInterstitialListener can call show on it.
	 */
	InterstitialAd interstitial;

	@Override
	public void createView(Activity activity) {

	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void preload() {
		interstitial = new InterstitialAd(ActivityBase.instance);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdMobInterstitialListener(this));
	}
	
	public int getAdType() {
		return 9;
	}

	@Override
	public void release() {

	}

	@Override
	public boolean isInterstitial() {
		return true;
	}

	
}
