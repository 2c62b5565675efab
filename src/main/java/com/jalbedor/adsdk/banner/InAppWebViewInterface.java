/*
 * Lets a WebView's script, via the SNMIInterface object, drive a BannerAdView: it passes ad
 * parameters, shows a Base64-encoded banner response, hides the banner or reports no ad. setAdView
 * must run before script calls any method, since each one uses adView. JavaScript interface calls
 * arrive off the UI thread, so visibility and layout changes are posted to the view.
 */
package com.jalbedor.adsdk.banner;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.jalbedor.adsdk.AdResponse;
import com.jalbedor.adsdk.LogUtils;
import com.jalbedor.adsdk.RequestException;
import com.jalbedor.adsdk.RequestGeneralAd;

public class InAppWebViewInterface {
	private static final String TAG = InAppWebViewInterface.class.getSimpleName();
	Context mContext;
	BannerAdView adView;
	public static final String INTERFACE_JS_OBJECT="SNMIInterface";
	/**
	 * Page view id of the most recently parsed banner, kept across calls.
	 */
	private String pvid;
    /** Instantiate the interface and set the context */
    InAppWebViewInterface(Context c) {
        mContext = c;

    }
    
    public void setAdView(BannerAdView adView_){
 
    	adView=adView_;
    }
    
    @JavascriptInterface
    public void setADP(String jsonADP){
    	LogUtils.d(TAG, jsonADP);
    	adView.setADPParam(jsonADP);
    }
    
    @JavascriptInterface
    public void showBanner(String bannerHtmlParam){
    	int bannerWidth=-1,bannerHeight=-1;
    	// Decoded bytes become text with the platform default charset.
    	final byte[] data=Base64.decode(bannerHtmlParam,Base64.DEFAULT);
    	if(data!=null && data.length>0){
    		final String bannerHtml=new String(data);
    		LogUtils.d(TAG, bannerHtml);
    		RequestGeneralAd generalAd=new RequestGeneralAd();
    		try {
				// A RequestException reports no ad and returns before the shown notification.
				final AdResponse response=generalAd.parse(bannerHtml, false, mContext);
				pvid=response.getPVID();
				bannerWidth=response.getBannerWidth();
				bannerHeight=response.getBannerHeight();
				if(response!=null){
					adView.post(new Runnable(){
						@Override
						public void run(){
							adView.setVisibility(View.VISIBLE);
							adView.reLayout(response);
							adView.setCloseButton(response.getIsShowCloseButton(),"R");
						}
					});
				}
			} catch (RequestException e) {
				e.printStackTrace();
				adView.notifyNoAd();
				return;
			}
    	}
    	// Runs even when decoding gives nothing, then reporting -1 width and height and the
    	// pvid kept from the last parsed banner.
    	adView.notifyLoadAdShown(pvid,bannerWidth,bannerHeight);
    }
    
    @JavascriptInterface
    public void hideBanner(){
    	// The close notification is posted together with hiding, so it follows the visibility
    	// change on the UI thread.
    	adView.post(new Runnable() {
			
			@Override
			public void run() {
				adView.setVisibility(View.GONE);
				adView.notifyAdClose();
			}
		});
    }
    
    @JavascriptInterface
    public void noAD(){
    	adView.notifyNoAd();
    }
}
