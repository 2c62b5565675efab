/*
 * Interstitial AdBase backed by an InMobi IMInterstitial, with no view: createView and release do
 * nothing and getView returns null. preload creates the ad on ActivityBase.instance, attaches the
 * inner listener and starts loading. The listener shows the ad as soon as it loads, reports
 * leaving the app as a dismissal, and on failure asks AdsManager for the next interstitial with
 * true.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.peldevo.tingguo.ActivityBase;
import com.peldevo.tingguo.AdsManager;

import java.util.Map;

public class InMobiInterstitial extends AdBase {

	/**
	 * Set only by preload, so preload must run before the listener can show it.
	 */
	private IMInterstitial interstitial;

	@Override
	public void createView(Activity activity) {
	}

	@Override
	public View getView() {
		return null;
	}

	public int getAdType() {
		return 10;
	}

	@Override
	public void preload() {
		interstitial = new IMInterstitial(ActivityBase.instance, "YOUR_INMOBI_INTERSTITIAL_ID");
        interstitial.setIMInterstitialListener(new InMobiInterstitialListener());
        interstitial.loadInterstitial();
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isInterstitial() {
		return true;
	}

	/**
	 * Inner class, so it reaches the outer interstitial and listener fields.
	 */
	class InMobiInterstitialListener implements IMInterstitialListener {

		@Override
		public void onInterstitialLoaded(IMInterstitial imInterstitial) {
			interstitial.show();
		}

		@Override
		public void onInterstitialInteraction(IMInterstitial imInterstitial,
				Map<String, String> params) {

		}

		@Override
		public void onLeaveApplication(IMInterstitial imInterstitial) {
			// The listener must have been set through setListener before the user leaves the app
			// from the ad.
			listener.onAdDismissed(InMobiInterstitial.this);
		}

		@Override
		public void onInterstitialFailed(
				IMInterstitial imInterstitial,
				IMErrorCode errorCode) {
			Log.d("InmobiInterstitialAd","onInterstitialFailed: error:" + errorCode.toString());
			// A failure hands over to the next interstitial in AdsManager, flagged true.
			AdsManager.getInstance().showNextInterstitial(true);
		}

		@Override
		public void onShowInterstitialScreen(IMInterstitial imInterstitial) {

		}

		@Override
		public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {

		}

	}
}
