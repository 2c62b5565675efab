/*
 * Takes a cached full-screen pop ad while the device is online, then reports its display and
 * clicks and opens its link. getSplashAD takes the ad and clears it from the cache.
 * sendSplashADShowLog fires the display reports, logs the view, requests the next ad and deletes
 * the local image. clickSplashAD fires the click reports and opens the link through doOpenUrl. For
 * http links that open the in-app page, the context must be an Activity.
 */
package com.jalbedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalbedor.adsdk.banner.SMADPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashFullScreenAD {

	Context m_context;

	private long lastOpenUrlTime=0;
	/**
	 * Minimum gap, in milliseconds, between two link opens.
	 */
	private long openUrlInterval = 1000;

	public SplashFullScreenAD(Context context) {
		m_context = context;
	}

	public SplashADInfo getSplashAD() {
		SplashADInfo adInfo = null;

		boolean bOnline = Util.isNetworkAvailable(m_context);
		if (bOnline) {
			PopAdObject popAO = Ad.getPopAd(m_context, PopAd.PopAdType.FullScreen);

			// Only an ad whose image is already stored locally is returned. The cached ad is then
			// cleared, so each cached ad is handed out once.
			if (!TextUtils.isEmpty(popAO.picLocalPath)) {
				adInfo = new SplashADInfo();
				adInfo.picLocalPath = popAO.picLocalPath;
				adInfo.url = popAO.link;
				adInfo.displayreporturl = popAO.displayReportUrl;
				adInfo.clickreporturl = popAO.clickReportUrl;
				adInfo.fullScreenId = popAO.pvid;
				Ad.clearPopAd(m_context, PopAd.PopAdType.FullScreen);
			}

		}
		return adInfo;
	}

    public void clickSplashAD(final SplashADInfo info) {

    	new Thread(new Runnable() {
			public void run() {
				// Report URLs are separated by a full-width tilde and blank pieces are skipped, so
				// "a～ ～b" sends reports to a and b only.
				String[] urls = info.clickreporturl.split("～");
				for (String url : urls) {
					if (url.trim().length() > 0) {
						LogUtils.sendReportHttpRequest(m_context, url);
					}
				}
			}
		}).start();
    	
    	// The link opens on the calling thread straight away, without waiting for the click
    	// reports.
    	doOpenUrl(info.url, info.fullScreenId);
    }
    
    public void sendSplashADShowLog(final SplashADInfo info) {

    	new Thread(new Runnable() {
			public void run() {
				/**
				 * 过滤掉空的上报URL
				 */
				String[] urls = info.displayreporturl.split("～");
				for (String url : urls) {
					if (url.trim().length() > 0) {
						LogUtils.sendReportHttpRequest(m_context, url);
					}
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair ("action","popad-invoked"));
				params.add(new BasicNameValuePair ("pvid",info.fullScreenId));
				LogUtils.sendLogWithoutDeviceInfo(m_context, params);
				
				/*
				 * 拉取下一条pop广告
				 */
				try {
					// Fetching the next ad runs after the display logs, and any failure is
					// ignored.
					Ad.requestPopAD(m_context, PopAd.PopAdType.FullScreen, false);
				} catch (Exception e) {
				}
				
			}
		}).start();
    	
    	// The local image is removed once the display is logged. A null path throws inside the try
    	// and is ignored.
    	try {
    		File file = new File(info.picLocalPath);
    		if (file.exists()) {
    			file.delete();
    		}
    	} catch (Exception e) {
    	}
    	
    }

	
	private void doOpenUrl(final String url, final String pvid) {
		long currentTime = System.currentTimeMillis();  
		LogUtils.i("AD_LOG_TAG", "currentTime " + currentTime + " lastOpenUrlTime " + lastOpenUrlTime);
		// Every attempt updates lastOpenUrlTime, including rejected ones. Taps at 1000 ms and 1600
		// ms differ by 600 ms, which is under 1000, so the second is dropped.
		if(currentTime - lastOpenUrlTime < openUrlInterval){
			LogUtils.i("AD_LOG_TAG", "interval too small ,not show");
			lastOpenUrlTime=currentTime;
			return;
		}else{
			lastOpenUrlTime = currentTime;
		}
		
		if (url.startsWith("http://") || url.startsWith("https://")) {

			// http(s) links ending in .mp4 go to a video viewer; all other http(s) links open in
			// SMADPage.
			if (url.endsWith(".mp4")) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				m_context.startActivity(intent);
			} else {
				Intent intent = new Intent(m_context, SMADPage.class);
				intent.putExtra("pvid", pvid);
				intent.putExtra("has_head", 1);
				intent.putExtra("REDIRECT_URI", url);
				intent.putExtra("location_id_key","demo - test");
				intent.putExtra("from", "pop");
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair ("action","popad-clicked"));
							params.add(new BasicNameValuePair ("pvid", pvid));
							LogUtils.sendLogWithoutDeviceInfo(m_context, params);		
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				((Activity) m_context).startActivityForResult(intent, 0);
			}

		} else if (!url.startsWith("apk:") && !Util.isGooglePlayLink(url)) {

			// Non-http links that are neither "apk:" nor Play links open with a plain view intent.
			// "apk:" links match no branch here.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_context.startActivity(intent);

		} else if (!url.startsWith("apk:") && Util.isGooglePlayLink(url)) {
			// Play links are handed to Util.launchGooglePlay.
			Util.launchGooglePlay(url,m_context);
		}
	}

	
}
