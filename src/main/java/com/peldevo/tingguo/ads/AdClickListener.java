/*
 * Click handler for a SelfAd: it opens the ad's URL with an ACTION_VIEW intent, logs a
 * "selfad_clicked" Umeng event with the slot and URL, and then tells the ad's listener the ad was
 * dismissed.
 */
package com.peldevo.tingguo.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.peldevo.tingguo.App;

class AdClickListener implements android.view.View.OnClickListener {

	private final String url;
	private final Context context;
	final SelfAd ad;
	
	AdClickListener(SelfAd ad, String url, Context context) {
		this.ad = ad;
		this.url = url;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
        MobclickAgent.onEvent(App.instance, "selfad_clicked", ad.slot + "; " + url);
        // ad.listener must be set before any click reaches here.
        ad.listener.onAdDismissed(ad);
	}

}
