/*
 * AdBase variant that wraps a MobiSage banner centered in a black FrameLayout, which getView
 * returns. createView sets the publisher ID, creates the banner, registers the inner listener and
 * builds the container. release destroys the banner but keeps the container. isLoaded is not
 * overridden, so AdBase's true applies and CountdownTask ends its count at 0. Of the listener's
 * callbacks, only a click does more than log.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mobisage.android.MobiSageAdBanner;
import com.mobisage.android.MobiSageAdBannerListener;
import com.mobisage.android.MobiSageManager;
import com.peldevo.tingguo.R;

public class MobiSageBanner extends AdBase {
	private MobiSageAdBanner banner = null;
	/**
	 * Package-private and created in createView, so getView returns null before that call.
	 */
	FrameLayout container;
	
	@Override
	public void createView(Activity activity) {
		MobiSageManager.getInstance().setPublisherID("YOUR_MOBISAGE_PUBLISHER_ID");
		
		banner = new MobiSageAdBanner(activity);
        banner.setAdRefreshInterval(1);
        banner.setAnimeType(1);
        
        // Register listener
        banner.setMobiSageAdBannerListener(new MobiSageBannerListener());
        
        container = new FrameLayout(activity);
        container.addView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        container.setBackgroundResource(R.color.black);
	}

	@Override
	public View getView() {
		return container;
	}

	/**
	 * Type code 1.
	 */
	public int getAdType() {
		return 1;
	}

	/**
	 * Inner class, so it can reach the outer listener field.
	 */
	private class MobiSageBannerListener implements MobiSageAdBannerListener {

		@Override
		public void onMobiSageBannerClick(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageAdViewClick");
			// Dismissal is reported before the click, so the AdEventListener sees them in that
			// order.
			listener.onAdDismissed(MobiSageBanner.this);
			listener.onAdClicked();
		}

		@Override
		public void onMobiSageBannerClose(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageBannerClose");

		}

		@Override
		public void onMobiSageBannerError(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageAdViewError");

		}

		@Override
		public void onMobiSageBannerHide(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageAdViewHide");

		}

		@Override
		public void onMobiSageBannerHideWindow(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageBannerHideWindow");

		}

		@Override
		public void onMobiSageBannerPopupWindow(
				MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageBannerPopupWindow");
		}

		@Override
		public void onMobiSageBannerShow(MobiSageAdBanner mobiSageAdBanner) {
			Log.d("MobiSage SDK", "onMobiSageBannerShow");

		}

	}

	@Override
	public void release() {
		if (banner != null) {
			banner.destoryAdView();
			// Clearing the field lets a second release skip destroyAdView; the container still
			// holds the banner view.
			banner = null;
		}
	}

	@Override
	public boolean isInterstitial() {
		return false;
	}
}
