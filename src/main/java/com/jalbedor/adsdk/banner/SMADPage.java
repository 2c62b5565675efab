/*
 * Shows an ad's landing page in a full-screen WebView, with a top bar holding a title and a
 * delayed close button, or else a floating close button. onCreate reads tracking extras and then
 * builds the layout through initializeLayout. If the intent is ACTION_VIEW, the page comes from
 * the intent data and initialEvents always gets hasHead 1. Otherwise it comes from the
 * "REDIRECT_URI" extra with the "has_head" flag. initialEvents wires the WebView clients, which
 * log progress, inject a tracking script, hand downloads to PullNotificationService and swap in a
 * retry panel on load errors. Closing, from a button or a started download, broadcasts to the
 * "pop" or "banner" caller and finishes with RESULT_OK.
 */
package com.jalbedor.adsdk.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbedor.adsdk.Log;
import com.jalbedor.adsdk.LogUtils;
import com.jalbedor.adsdk.ResUtils;
import com.jalbedor.adsdk.URLListContent;
import com.jalbedor.adsdk.URLUtils;
import com.jalbedor.adsdk.Util;
import com.jalbedor.adsdk.notification.PullNotificationService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SMADPage extends Activity {

	/**
	 * Read after the layout is built, but used only later, when the download listener forwards
	 * them to PullNotificationService.
	 */
	String mADPParam, locationID;
	public static final String URL_EXTRA = "extra_url";
	public static final String ADP_PARAM_KEY = "adp_param_key";
	public static final String LOCATION_ID_KEY = "location_id_key";
	public final static String HAS_HEAD_EXTRA = "has_head";
	public final static String CLOSE_BTN_LOCATION="close_btn_location";
	public final static String PROVERB_STRING="proverb_string";
	/**
	 * Tracking ids from the intent; where both are set, pushId wins for the injected script and
	 * the download log.
	 */
	String pvid, pushId;
	private String objid;
	private String from;

	/**
	 * Loaded over a failed page so the WebView's own error page never shows behind the retry
	 * panel.
	 */
	private static final String blankURL = "about:blank";

	WebView webView;
	ImageView closeButton_Topbar;
	private ImageView closeBtn_webview;

	private LinearLayout rootLayout;
	private RelativeLayout top_bar;
	private View rootView;

	

	private String url;

	@Override
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);

		// Window features must be requested before any setContentView call, so these run before
		// either initialize method builds the content.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		Intent intent = getIntent();

		if (intent.hasExtra("from"))
			from = intent.getStringExtra("from");
		if (intent.hasExtra("pushid")) {
			pushId = intent.getStringExtra("pushid");

		}
		if (intent.hasExtra("pvid")) {
			pvid = intent.getStringExtra("pvid");

		}
		if (intent.hasExtra("objid")) {
			objid = intent.getStringExtra("objid");

		}
		
		String theAction = intent.getAction() ;

		// Intents without an action, or with any action other than VIEW, take the embedded WebView
		// path.
		if (null != theAction &&  theAction.equals(Intent.ACTION_VIEW)) {
			initializeWebBrowser(intent);
		} else {
			initializeWebView(intent);
		}

		// Read after initialization, but used only later, when a download starts.
		mADPParam = intent.getStringExtra(ADP_PARAM_KEY);
		locationID = intent.getStringExtra(LOCATION_ID_KEY);

		logActivityStart(pushId);
	}

	/**
	 * If the intent has no data URI, no content view is set and no WebView is created.
	 */
	private void initializeWebBrowser(Intent theIntent) {
		Uri uri = theIntent.getData();

		if (null != uri) {

			initializeLayout();

			setContentView(rootLayout);

			initialEvents(1, uri.toString());
		}
	}
	
	/**
	 * Builds the whole view tree in code: a vertical root holding the top bar above a
	 * RelativeLayout that stacks the WebView, the no-network panel and the floating close button.
	 */
	private void initializeLayout() {
		rootLayout = new LinearLayout(SMADPage.this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		top_bar = new RelativeLayout(SMADPage.this);
		top_bar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Util.getRawSize(SMADPage.this, 1, 54)));
		top_bar.setBackgroundColor(Color.parseColor("#3898f2"));

		closeButton_Topbar = new ImageView(SMADPage.this);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.leftMargin = 5;
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButton_Topbar.setLayoutParams(buttonLayoutParams);
		closeButton_Topbar.setContentDescription(null);
		closeButton_Topbar.setScaleType(ScaleType.FIT_XY);

		closeButton_Topbar.setImageBitmap(ResUtils.stringtoBitmap(ResUtils.closeBtnImgString));
		// The id 10 is what the title's RIGHT_OF rule below points at, so the title sits just past
		// the close button.
		closeButton_Topbar.setId(10);
		// Stays hidden until the ten-second timer, a received title or a load error reveals it.
		closeButton_Topbar.setVisibility(View.GONE);
		top_bar.addView(closeButton_Topbar);
		titleTextView = new TextView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = (int) Util.getRawSize(this, 1, 10);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 10);
		titleTextView.setLayoutParams(layoutParams);
		titleTextView.setEllipsize(TruncateAt.END);
		titleTextView.setSingleLine(true);
		// Placeholder text, replaced by the page title in onReceivedTitle.
		titleTextView.setText("正在努力加载中...");
		titleTextView.setTextColor(Color.parseColor("#ffffff"));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTextView.setMaxEms(10);
		top_bar.addView(titleTextView);

		RelativeLayout contentLayout = new RelativeLayout(SMADPage.this);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		webView = new WebView(SMADPage.this);
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webLayoutParams);

		closeBtn_webview = new ImageView(SMADPage.this);
		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.leftMargin = (int) Util.getRawSize(SMADPage.this, 1, 5);
		btnLayoutParams.topMargin = (int) Util.getRawSize(SMADPage.this, 1, 5);
		btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn_webview.setLayoutParams(btnLayoutParams);
		closeBtn_webview.setContentDescription(null);
		closeBtn_webview.setScaleType(ScaleType.FIT_XY);
		closeBtn_webview.setImageBitmap(ResUtils.stringtoBitmap(ResUtils.closeBtnImgString));

		noNetWorkLayout = new LinearLayout(this);
		LinearLayout.LayoutParams noNetWorkLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		noNetWorkLayout.setLayoutParams(noNetWorkLayoutParams);
		noNetWorkLayout.setOrientation(LinearLayout.VERTICAL);
		noNetWorkLayout.setVisibility(View.GONE);
		noNetWorkLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		noNetWorkLayout.setGravity(Gravity.CENTER);

		noNetWorkTextView = new TextView(this);
		LinearLayout.LayoutParams noNetWorkTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noNetWorkTextView.setLayoutParams(noNetWorkTextLayoutParams);
		noNetWorkTextView.setTextColor(Color.parseColor("#000000"));
		noNetWorkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		refreshTextView = new TextView(this);
		LinearLayout.LayoutParams refreshTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshTextParams.leftMargin = (int) Util.getRawSize(SMADPage.this, 1, 8);
		refreshTextView.setLayoutParams(refreshTextParams);
		refreshTextView.setTextColor(Color.parseColor("#4F87E8"));
		refreshTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		noNetWorkLayout.addView(noNetWorkTextView);
		noNetWorkLayout.addView(refreshTextView);

		// Children added later draw on top, so the floating close button stays above both the
		// WebView and the no-network panel.
		contentLayout.addView(webView);
		contentLayout.addView(noNetWorkLayout);
		contentLayout.addView(closeBtn_webview);

		rootLayout.addView(top_bar);
		rootLayout.addView(contentLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Back first walks the WebView history and only leaves the activity once there is nothing
		// left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Sends nothing when "from" is empty or is neither "pop" nor "banner"; the "objectid" extra is
	 * added only when objid is non-empty.
	 */
	final void sendClosedBroadCast() {

		if (!TextUtils.isEmpty(from)) {

			Intent mIntent = new Intent();
			if (!TextUtils.isEmpty(objid)) {

				mIntent.putExtra("objectid", objid);
			}

			if (from.equals("pop")) {
				mIntent.setAction("addetailclosedforpopad");
				sendBroadcast(mIntent);
			} else if (from.equals("banner")) {
				mIntent.setAction("addetailclosedforbanner");
				sendBroadcast(mIntent);
			}
		}
	}

	

	TextView titleTextView;

	LinearLayout noNetWorkLayout;

	private TextView noNetWorkTextView;

	private TextView refreshTextView;

	private static final String NO_NETWORK_MESSAGE="网络信号不佳，无法打开网页";
	
	private static final String REFRESH_WEB_PAGE="点我重新加载";
	
	/**
	 * hasHead 1 shows the top bar and hides the floating button; any other value hides the bar.
	 * For example, 2 shows the floating button, but the close_btn_location placement below applies
	 * only to 0.
	 */
	private void initialEvents(final int hasHead, final String url) {
		final View top_bar = this.top_bar;

		
		// Show the top bar's close button after ten seconds in any case.
		rootLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				closeButton_Topbar.setVisibility(View.VISIBLE);
				
			}
		}, 10000);

		if (hasHead == 1) {
			top_bar.setVisibility(View.VISIBLE);
			closeBtn_webview.setVisibility(View.GONE);
		} else {
			top_bar.setVisibility(View.GONE);
			closeBtn_webview.setVisibility(View.VISIBLE);
		}
				
		final String close_btn_location=getIntent().getStringExtra(CLOSE_BTN_LOCATION);

		if (hasHead == 0) {
			
			if(close_btn_location!=null){
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// Codes are L/R for the horizontal side and B/T for the vertical side; an unknown
				// code falls back to top-left, the same as "LT".
				if(close_btn_location.equals("LB")){
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}else if(close_btn_location.equals("LT")){			
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}else if(close_btn_location.equals("RB")){
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}else if(close_btn_location.equals("RT")){
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}else{
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				
				
				// These margins are raw pixels, unlike the default placement in initializeLayout,
				// which goes through Util.getRawSize.
				layoutParams.leftMargin = 5;
                layoutParams.topMargin = 5;
				closeBtn_webview.setLayoutParams(layoutParams);
				
			}
		}

		closeButton_Topbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sendClosedBroadCast();

				setResult(Activity.RESULT_OK, new Intent());
				SMADPage.this.finish();

			}
		});

		closeBtn_webview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sendClosedBroadCast();

				setResult(Activity.RESULT_OK, new Intent());
				SMADPage.this.finish();

			}
		});

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);

		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);

		// LOAD_NO_CACHE makes every load, including the retry, go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		final WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				noNetWorkLayout.setVisibility(View.VISIBLE);
				webView.loadUrl(blankURL);
				webView.setVisibility(View.GONE);
				closeButton_Topbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Injects a tracking script when the URL list has a non-empty djs. Its "|||" is
				// replaced with the URL-encoded id: for example, "f(|||)" with pushId "a b"
				// becomes "f(pushid=a+b)". If both ids are empty, nothing is injected, and any
				// exception is dropped.
				super.onPageFinished(view, url);
				try {
					URLListContent urlList = URLUtils.getURLList(getApplicationContext(), System.currentTimeMillis(), false);
					if (urlList != null && !TextUtils.isEmpty(urlList.djs)) {
						String djsUrl = urlList.djs;
						if (!TextUtils.isEmpty(pushId)) {
							djsUrl = djsUrl.replace("|||", "pushid=" + URLEncoder.encode(pushId, "UTF-8"));
							webView.loadUrl("javascript:" + djsUrl);
						} else if (!TextUtils.isEmpty(pvid)) {
							djsUrl = djsUrl.replace("|||", "pvid=" + URLEncoder.encode(pvid, "UTF-8"));
							webView.loadUrl("javascript:" + djsUrl);
						}
					}

				} catch (Exception ex) {}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// http and https links stay in this WebView. Any other scheme goes to the system
				// as ACTION_VIEW, so returning true stops the WebView from loading it itself. A
				// null URL is left to the WebView.
				boolean result = true;

				if (url == null) return false;

				Uri uri = Uri.parse(url);
				String host = uri.getHost();

				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						SMADPage.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {

						Log.w("MoPub", "Unable to start activity for " + url + ". Ensure that your phone can handle this intent.");
					}
				}

				return result;
			}

		};

		// Any non-empty download URL is handed to PullNotificationService with the ad parameters
		// and also passed to Util.startSyncService. The start is logged off the UI thread, and
		// then the page closes as if the close button had been tapped.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				if (!TextUtils.isEmpty(url)) {

					Intent taskIntent = new Intent(SMADPage.this.getApplicationContext(), PullNotificationService.class);
					taskIntent.setAction("task_download");
					taskIntent.putExtra(ADP_PARAM_KEY, mADPParam);
					taskIntent.putExtra("location_id", locationID);
					taskIntent.putExtra("download_url", url);

					SMADPage.this.getApplicationContext().startService(taskIntent);

					Util.startSyncService(taskIntent, getApplicationContext());
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								List<NameValuePair> datas = new ArrayList<NameValuePair>();

								// Without a push id, the log falls back to the literal "banner" as
								// the pushid value.
								if (!TextUtils.isEmpty(pushId)) {
									datas.add(new BasicNameValuePair("pushid", pushId));
								} else {
									datas.add(new BasicNameValuePair("pushid", "banner"));
								}

								datas.add(new BasicNameValuePair("action", "downstartindetailpage"));

								LogUtils.sendLogWithoutDeviceInfo(SMADPage.this.getApplicationContext(), datas);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

					sendClosedBroadCast();

					setResult(Activity.RESULT_OK, new Intent());
					SMADPage.this.finish();

				}

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The WebView was built with this activity as its context, so the cast gives back
				// this activity.
				Activity host = (Activity) view.getContext();
				host.setTitle("Loading...");
				// Window progress runs from 0 to 10000 while WebView progress runs from 0 to 100,
				// so 50 percent becomes 5000.
				host.setProgress(100 * progress);

				if (progress == 100) host.setTitle(view.getUrl());
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A received title also reveals the top-bar close button before the ten-second
				// timer.
				titleTextView.setText(title);
				closeButton_Topbar.setVisibility(View.VISIBLE);
			}
		});

		webView.setWebViewClient(mWebViewClient);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		// getDir returns, and creates if needed, an app-private directory that the WebView uses as
		// its database path.
		String databasePath = this.webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		this.webView.getSettings().setDatabasePath(databasePath);

		if (null == url) LogUtils.sendLog(getApplicationContext(), "Pop_Up_Web_Load_URL", "load url null");
		else LogUtils.sendLog(getApplicationContext(), "Pop_Up_Web_Load_URL", "load url " + url);
		
		webView.loadUrl(url);
		noNetWorkTextView.setText(NO_NETWORK_MESSAGE);
		refreshTextView.setText(REFRESH_WEB_PAGE);
		// The retry hides the panel, shows the WebView again and reloads the same url, or
		// about:blank when url is null.
		refreshTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noNetWorkLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				if (null == url) webView.loadUrl(blankURL);
				else webView.loadUrl(url);
			}
		});
	}

	/**
	 * A missing "has_head" extra defaults to 0, so the page opens with the floating close button
	 * and no top bar.
	 */
	private void initializeWebView(Intent theIntent) {
		
		initializeLayout();

		setContentView(rootLayout);
		
		int hasHead = getIntent().getIntExtra(HAS_HEAD_EXTRA, 0);
        
		String url = theIntent.getStringExtra("REDIRECT_URI");
	
		
		initialEvents(hasHead, url);
		
	}

	/**
	 * Records the detail-page open with "banner" as the pushid when none was given; the log is
	 * sent on a new thread and any failure is only printed.
	 */
	private void logActivityStart(final String pushid) {

		final List<NameValuePair> datas = new ArrayList<NameValuePair>();

		datas.add(new BasicNameValuePair("action", "showdetail-start"));
		if (TextUtils.isEmpty(pushid)) {
			datas.add(new BasicNameValuePair("pushid", "banner"));
		} else {
			datas.add(new BasicNameValuePair("pushid", pushid));
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					LogUtils.sendLogWithoutDeviceInfo(getApplicationContext(), datas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Sends pvid when it is set, otherwise pushid; if both are empty, only the action is logged.
	 */
	private void logActivityLoadFinish(final String pushid, final String pvid) {

		final List<NameValuePair> datas = new ArrayList<NameValuePair>();

		datas.add(new BasicNameValuePair("action", "showdetail-done"));
		if (!TextUtils.isEmpty(pvid)) {
			datas.add(new BasicNameValuePair("pvid", pvid));
		} else if (!TextUtils.isEmpty(pushid)) {
			datas.add(new BasicNameValuePair("pushid", pushid));
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					LogUtils.sendLogWithoutDeviceInfo(getApplicationContext(), datas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
