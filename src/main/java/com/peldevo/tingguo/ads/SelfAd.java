/*
 * Shows a self-served image ad in a black FrameLayout that starts with an invisible ad_bg
 * placeholder. createView builds the view and setSlot sets the slot. applyConfig then applies the
 * JSON stored for that slot, and loadConfig can refresh that JSON from the network first. Once a
 * config has an image, a network image view is added to load it, and a config link gets an
 * AdClickListener on that view. The config field also stops applyConfig from running twice.
 */
package com.peldevo.tingguo.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.peldevo.tingguo.App;
import com.peldevo.tingguo.R;
import com.peldevo.tingguo.util.NetworkUtils;

/**
 * Self-served image ad. One instance is cached per slot, and its config comes from prefs under
 * "adself" plus the slot.
 */
public class SelfAd extends AdBase {
	/**
	 * Keyed by slot. getInstance only adds entries, and release keeps the instance for reuse.
	 */
	static SparseArray<SelfAd> cache = new SparseArray<SelfAd>();
	
	/**
	 * Root view returned by getView. createView makes it, or applyConfig does when it is missing.
	 */
	FrameLayout container;
	/**
	 * Gson fills these fields by name from the stored JSON. This class reads only img and lnk.
	 */
	class SelfAdConfig {
		int id;
		String img; // image url
		String lnk; // where the ad refers to when clicked
		int prs;
		int code;
	}
	
	com.b.a.a.NetworkImageView imageView;
	SelfAdConfig config;
	/**
	 * Stays -1 until setSlot runs.
	 */
	int slot = -1;
	
	@Override
	public void createView(Activity activity) {
		// The INVISIBLE ImageView still counts in layout, so the container measures at least as
		// large as ad_bg before the ad image loads.
		container = new FrameLayout(activity);
		container.setBackgroundResource(R.color.black);
		
		// Placeholder background image, kept invisible
		ImageView placeholder = new ImageView(activity);
		placeholder.setImageResource(R.drawable.ad_bg);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		container.addView(placeholder, lp);
		placeholder.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds, configures and caches an ad only on the first request for a slot. Later requests get
	 * the same object, whatever activity is passed.
	 */
	public static SelfAd getInstance(Activity activity, int slot) {
		SelfAd selfAd = cache.get(slot);
		if (selfAd == null) {
			// Order matters: the slot must be set before applyConfig, because applyConfig reads
			// prefs keyed by the slot.
			selfAd = new SelfAd();
			selfAd.createView(activity);
			selfAd.setSlot(slot);
			selfAd.applyConfig(activity);
			// SparseArray.append is tuned for increasing keys but inserts correctly for any key.
			cache.append(slot, selfAd);
		}
		return selfAd;
	}
	
	@Override
	public View getView() {
		return container;
	}

	public void setSlot(int newSlot) {
		this.slot = newSlot;
	}
	
	@Override
	public void release() {
		// Detaches the view and clears config so that the next applyConfig re-reads prefs. The
		// container and image view are kept.
		if (container != null) {
			if (container.getParent() != null) {
				((ViewGroup)container.getParent()).removeView(container);
			}
			config = null;
		}
	}
	
	/**
	 * Fetches only when NetworkUtils.isNetworkAvailable returns true. On success, SelfAdConfigTask stores the config
	 * and calls applyConfig.
	 */
	public void loadConfig(Context context) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			new SelfAdConfigTask(this, context).execute();
		}
	}
	
	/**
	 * Image ads come with different sizes:
	 * 3 size: 748*110, 640*100 and 320*50
	 */
	private String buildImageUrl(String url, int which) {
		String actualUrl = url;
		// url must contain a '.', otherwise substring throws. Example: "x/ad.png" with which 1
		// gives "x/ad_640_100.png". Any other value of which leaves url unchanged.
		String prefix = url.substring(0, url.lastIndexOf('.'));
		String extension = url.substring(url.lastIndexOf('.'), url.length());
		String postfix = "";
		switch (which) {
		case 0:
			postfix = "_320_50";
			break;
		case 1:
			postfix = "_640_100";
			break;
		case 2:
			postfix = "_748_110";
			break;
		}
		actualUrl = prefix + postfix + extension;
		Log.d("AdsManager", "Image URL:" + actualUrl);
		return actualUrl;
	}
	
	/**
	 * Update view with the config cached for this slot
	 */
	void applyConfig(Context context) {
		// Example: slot 16 reads the key adself16.
		final String jsonStr = App.instance.getPrefs().getString("adself" + slot, "");
		// Does nothing when no config is stored or when one is already applied. release clears
		// config so it can be applied again.
		if (TextUtils.isEmpty(jsonStr) || config != null) return;

		try {
			// An empty JSON object still gives a config with null img and lnk. That skips both
			// branches below yet marks the config as applied.
			config = new Gson().fromJson(jsonStr, SelfAdConfig.class);
		} catch (JsonParseException e) {
			// After bad JSON, config stays null, so a later call tries again.
			return;
		}
		if (config.img != null) {
			// createView may not have run, so the container is built here if it is missing.
			if (container == null) {
				container = new FrameLayout(context);
				container.setBackgroundResource(R.color.black);
			}
			// The image view is made once and reused, so a new config changes only its URL and
			// click listener.
			if (imageView ==  null ) {
				imageView = new com.b.a.a.NetworkImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				container.addView(imageView, layoutParams);
			}
			// Always requests the 640*100 size.
			imageView.setImageUrl(buildImageUrl(config.img, 1));
		}
		
		final String dstUrl = config.lnk;
		Log.d("AdsManager", "Dst URL:" + dstUrl);
		// Without an image view there is nothing to click, so a config with a link but no image
		// sets no listener.
		if (dstUrl != null && imageView != null) {
			imageView.setOnClickListener(new AdClickListener(this, dstUrl, context));
		}
	}

	@Override
	public boolean isInterstitial() {
		return false;
	}
}
