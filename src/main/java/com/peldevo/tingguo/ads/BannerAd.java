/*
 * Runs SelfAd's view setup, then setSlot, then loadConfig, so loadConfig and any later applyConfig
 * see slot 16 rather than the default -1.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;

/**
 * The self-served banner of the top strip: SelfAd in the slot of its type, 16, whose config
 * (ad.php) is fetched when the view is created.
 */
public class BannerAd extends SelfAd {

	public int getAdType() {
		return 16;
	}

	@Override
	public void createView(Activity activity) {
		super.createView(activity);
		setSlot(getAdType());
		loadConfig(activity);
	}
}
