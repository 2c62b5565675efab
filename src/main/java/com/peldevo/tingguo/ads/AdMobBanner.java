/*
 * AdBase variant that wraps a Google Mobile Ads smart banner on a black background. createView
 * builds and loads the banner, so getView returns null until it has run. release destroys the
 * banner and clears the field. Leaving the application from the ad is reported to the AdBase
 * listener as a dismissal.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.peldevo.tingguo.App;

public class AdMobBanner extends AdBase {

	private com.google.android.gms.ads.AdView adView;
	
	@Override
	public void createView(Activity activity) {
		// Create an ad.
	    adView = new AdView(activity);
	    adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdListener(new AdMobListener());
	    adView.setBackgroundColor(Color.BLACK);
	    
	    AdRequest adReq = new AdRequest.Builder().build();
	    adView.loadAd(adReq);
	    adView.setAdListener(new AdMobListener());
	}

	@Override
	public View getView() {
		return adView;
	}

	/**
	 * Type code 0; the other ad classes return 1, 2, 9 and 10.
	 */
	public int getAdType() {
		return 0;
	}

	@Override
	public void release() {
		if (adView != null) {
			adView.destroy();
			// Clearing the field lets a second release skip destroy and makes getView return null.
			adView = null;
		}
	}

	@Override
	public boolean isInterstitial() {
		return false;
	}

	private class AdMobListener extends AdListener {

	    @Override
	    public void onAdLeftApplication() {
	    	App.log("Admob", "AdMobListener: onAdLeftApplication");
	    	listener.onAdDismissed(AdMobBanner.this);
	    }

	}
}
