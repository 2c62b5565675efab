/*
 * Shows one stored pop-up ad in PopADActivity and relays that activity's broadcasts to a
 * PopADListener. showPopAD checks the network, loads the stored ad through Ad.getPopAd, and
 * confirms it has content. It then registers popADBroad, logs a popad-invoked event in the
 * background, starts the activity and clears the stored ad. The receiver turns each broadcast
 * action into a listener call posted through a Handler; a close also unregisters it through
 * destroy. parsePopAd converts server JSON into a PopAdObject.
 */
package com.jalbedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopAd {
	/**
	 * Used both to register the receiver and to start the activity, so it must stay valid until
	 * destroy runs.
	 */
	final Context m_context;
	PopADListener m_adListener;
	PopAdType m_adType;

	public PopAd(Context context, PopAdType adType, PopADListener popadListener) {
		m_context = context;
		m_adListener = popadListener;
		m_adType = adType;
	}

	/**
	 * True while popADBroad is registered with m_context; showPopAD sets it and destroy clears it.
	 */
	public boolean isRegistered = false;
	private ADBroad popADBroad = new ADBroad() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("addetailclosedforpopad".equals(action)) {
					Handler h = new Handler();
					h.post(new Runnable() {

						@Override
						public void run() {
							if (m_adListener != null) {
								m_adListener.adpageClosed();
							}
						}
					});
				} else if ("popadclicked".equals(action)) {
					Handler h = new Handler();
					h.post(new Runnable() {

						@Override
						public void run() {
							if (m_adListener != null) {
								m_adListener.popADClicked();
							}
						}
					});
				} else if ("popadclosed".equals(action)) {
					// The receiver is unregistered before the close callback, so later broadcasts
					// for this ad no longer reach the listener.
					destroy();
					Handler h = new Handler();
					h.post(new Runnable() {

						@Override
						public void run() {
							if (m_adListener != null) {
								m_adListener.popADClosed();
							}
						}
					});
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Unregisters popADBroad; when nothing is registered, the exception is swallowed, so repeated
	 * calls do nothing more. isRegistered is cleared only when unregistering succeeds.
	 */
	public void destroy() {
		try {
			m_context.unregisterReceiver(popADBroad);
			isRegistered = false;
		} catch (Exception ex) {
		}
	}

	static public enum PopAdType {
		FitSize, FullScreen,
	}

	/**
	 * Each field is read in its own try, so a missing or mistyped key leaves that field at its
	 * default while the others still parse. If the text isn't valid JSON, jb stays null and every
	 * read fails, giving an empty PopAdObject rather than null.
	 */
	static PopAdObject parsePopAd(String popAdJson) {
		PopAdObject p = new PopAdObject();
		JSONObject jb = null;
		try {
			jb = new JSONObject(popAdJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			p.page = jb.getString("page");
		} catch (Exception e) {

		}
		try {
			p.pvid = jb.getString("pvid");
		} catch (Exception e) {

		}
		try {
			p.width = jb.getInt("width");
		} catch (Exception e) {

		}
		try {
			p.height = jb.getInt("height");
		} catch (Exception e) {

		}
		try {
			p.picSrcOriginal = jb.getString("src");
		} catch (Exception e) {

		}
		try {
			p.link = jb.getString("link");
		} catch (Exception e) {

		}
		try {
			JSONArray dp = jb.getJSONArray("displayreport");
			String displaylist = "";
			for (int i = 0; i < dp.length(); i++) {
				// Each report URL is followed by a ～, so entries a and b become "a～b～".
				// displayreport holds objects with a reporturl field, while clickreport holds
				// plain strings.
				displaylist += dp.getJSONObject(i).getString("reporturl") + "～";
			}
			p.displayReportUrl = displaylist;
		} catch (Exception e) {
		}
		try {
			JSONArray clist = jb.getJSONArray("clickreport");
			String clickurllist = "";
			for (int i = 0; i < clist.length(); i++) {
				clickurllist += clist.getString(i) + "～";
			}
			p.clickReportUrl = clickurllist;
		} catch (Exception e) {
		}
		return p;
	}

	/**
	 * Returns the shown ad's pvid, or an empty string when the network is down or no usable ad is
	 * stored; in those cases the listener gets networkNotAvailable or noAdFound through a posted
	 * callback. new Handler() needs a looper on the calling thread, so this is meant to be called
	 * from the main thread.
	 */
	public String showPopAD() {
		PopAdObject ad = null;
		try {
			if (!Util.isNetworkAvailable(m_context)) {
				Handler h = new Handler();
				h.post(new Runnable() {

					@Override
					public void run() {
						if (m_adListener != null) {
							m_adListener.networkNotAvailable();
						}
					}
				});
				return "";
			}

			ad = Ad.getPopAd(m_context, m_adType);

			boolean hasAd = false;
			// A FitSize ad counts only when page is non-empty and is not the text NULL in any
			// letter case. A FullScreen ad counts only when its local picture file exists, and a
			// missing file clears the stored FullScreen ad. Any other adType, including null,
			// counts as no ad.
			if (ad != null) {
				if (ad.adType == PopAdType.FitSize) {
					hasAd = !TextUtils.isEmpty(ad.page)
							&& !ad.page.equalsIgnoreCase("NULL");
				} else if (ad.adType == PopAdType.FullScreen) {
					if (!TextUtils.isEmpty(ad.picLocalPath)) {
						File f = new File(ad.picLocalPath);
						if (f.exists()) {
							hasAd = true;
						} else {
							Ad.clearPopAd(m_context, PopAdType.FullScreen);
						}
					}
				}
			}

			if (!hasAd) {
				Handler h = new Handler();
				h.post(new Runnable() {

					@Override
					public void run() {
						if (m_adListener != null) {
							m_adListener.noAdFound();
						}
					}
				});
				return "";
			}

			if (!hasAd) {
				try {
					Handler h = new Handler();
					h.post(new Runnable() {

						@Override
						public void run() {
							if (m_adListener != null) {
								m_adListener.noAdFound();
							}
						}
					});

					return "";
				} catch (Exception ex) {
					Handler h = new Handler();
					h.post(new Runnable() {

						@Override
						public void run() {
							if (m_adListener != null) {
								m_adListener.noAdFound();
							}
						}
					});
				}
			}
			Intent intent = new Intent(m_context, PopADActivity.class);
			intent.putExtra("objectid", ad.pvid);
			// FitSize passes the ad's own size; FullScreen passes -1 for both sizes plus the image
			// path, link and the ～-joined report URL lists.
			if (m_adType.equals(PopAdType.FitSize)) {
				intent.putExtra("page", ad.page);
				intent.putExtra("width", ad.width);
				intent.putExtra("height", ad.height);
			} else {
				intent.putExtra("page", ad.page);
				intent.putExtra("width", -1);
				intent.putExtra("height", -1);
				intent.putExtra("imgsrc", ad.picLocalPath);
				intent.putExtra("clickreporturl", ad.clickReportUrl);
				intent.putExtra("displayreporturl", ad.displayReportUrl);
				intent.putExtra("link", ad.link);
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("popadclosed");
			filter.addAction("popadclicked");
			filter.addAction("addetailclosedforpopad");
			// destroy runs first, removing any receiver left from an earlier showing, so at most
			// one registration exists.
			destroy();
			if (!isRegistered) {
				m_context.registerReceiver(popADBroad, filter);
				isRegistered = true;
			}
			final String pvid = ad.pvid;
			// The popad-invoked log goes out on its own thread, so showing the ad never waits on
			// the network.
			new Thread(new Runnable() {
				public void run() {
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action",
								"popad-invoked"));
						nameValuePairs.add(new BasicNameValuePair("pvid", pvid));
						LogUtils.sendLogWithoutDeviceInfo(m_context,
								nameValuePairs);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
			m_context.startActivity(intent);
			// The stored ad is cleared right after the activity starts, so the same ad is not
			// shown twice.
			Ad.clearPopAd(m_context, m_adType);
			return ad.pvid;
		} catch (Exception ex) {
			if (m_adListener != null)
				m_adListener.noAdFound();
		}

		return ad == null ? "" : ad.pvid;
	}

}
