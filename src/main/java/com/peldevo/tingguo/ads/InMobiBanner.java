/*
 * AdBase variant that wraps an InMobi banner, refreshed every 120 seconds and centered in a black
 * FrameLayout that getView returns. InMobiBannerListener records load success in the loaded flag
 * that isLoaded reports, so CountdownTask's end value depends on it. release destroys the banner
 * but keeps the container.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.peldevo.tingguo.R;

public class InMobiBanner extends AdBase {

	IMBanner banner;
	FrameLayout container;
	/**
	 * Written by InMobiBannerListener: set on success, cleared after an interaction.
	 */
	boolean loaded;

	@Override
	public void createView(Activity activity) {
		InMobi.initialize(activity, "YOUR_INMOBI_APP_ID");
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		banner = new IMBanner(activity, "YOUR_INMOBI_APP_ID", 15);
		banner.setRefreshInterval(120);
		// The listener holds this owner so it can change container, loaded and remaining directly.
		banner.setIMBannerListener(new InMobiBannerListener(this));
		banner.loadBanner();
        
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

	public int getAdType() {
		return 2;
	}

	@Override
	public void release() {
		if (banner != null) {
			banner.destroy();
			banner = null;
		}
	}

	@Override
	public boolean isInterstitial() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}
}
