/*
 * Keeps the ad SDK's URL list config: it fetches the list by HTTP POST, stores the raw JSON and
 * two timing values in the app's default SharedPreferences, and parses the list into a
 * URLListContent. getURLList(context, timeStamp) is the main path. With a cached copy, it returns
 * that parse at once and, once the sync interval has passed, refreshes the cache on a new thread.
 * With no cache, it fetches on the calling thread. Only responses that parse to a non-null result
 * are cached.
 */
package com.jalbedor.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUtils {
	public static final String URLLIST_CONTENT_KEY="url_list_content";
	public static final String URLLIST_TIME_KEY="url_list_notification_time";
	public static final String URLLIST_SYNC_AFTER_TIME_KEY="url_list_sync_after_time";

	public static final String URL_LIST_REQUEST_URL="https://sdk.adserver.example/v10/android/config";
	/**
	 * commit() writes before returning, so the next getURLListContent call sees this text.
	 */
	public static void saveURLListContent(String content,Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString(URLLIST_CONTENT_KEY, content);
		editor.commit();
	}
	
	public static String getURLListContent(Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(URLLIST_CONTENT_KEY, null);
	}
	
	public static void saveNotificationRequestTimeStamp(long timeStamp,Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putLong(URLLIST_TIME_KEY, timeStamp);
		editor.commit();
	}
	
	public static long getNotificationRequestTimeStamp(Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		// -1 when no request time has been stored.
		return sharedPreferences.getLong(URLLIST_TIME_KEY, -1l);
	}
	
	public static void saveSyncAfterTimeStamp(long timeStamp,Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putLong(URLLIST_SYNC_AFTER_TIME_KEY, timeStamp);
		editor.commit();
	}
	
	public static long getSyncAfterTimeStamp(Context context){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 60000 when unset, and is compared against a difference of timestamps, so it
		// must share their unit.
		return sharedPreferences.getLong(URLLIST_SYNC_AFTER_TIME_KEY, 60000l);
	}
	
	public static boolean checkShouldRequestNotification(Context context,long timeStamp){
		
		// Last request at 30000 and timeStamp 100000 give a gap of 70000, which reaches the
		// default 60000, so this is true. With nothing stored (-1), any timeStamp of 59999 or more
		// gives true.
		return timeStamp-URLUtils.getNotificationRequestTimeStamp(context)>=URLUtils.getSyncAfterTimeStamp(context);
	}
	
	/**
	 * request=false reads only the cache and returns null when nothing is stored or the stored
	 * text fails to parse.
	 */
	public static URLListContent getURLList(Context context,long timeStamp,boolean request){
		if(request){
			return getURLList(context, timeStamp);
		}else{
			String cache=URLUtils.getURLListContent(context);
			if(cache!=null){
				return parseJsonContent(cache);
			}
		}
		return null;
	}
	



	/**
	 * Blocks the calling thread for up to the 10-second timeouts. A non-200 status or any
	 * exception, including a RequestException from parsing, yields null, and the per-call client
	 * is shut down either way.
	 */
	static URLListContent syncUrlList(Context context){
		URLListContent ret=null;
		DefaultHttpClient client=new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		String ua=Util.getDefaultUserAgentString(context);
		// The app key goes into the user agent after "||" and also into the publisherID query
		// parameter.
		HttpProtocolParams.setUserAgent(client.getParams(),ua+"||"+Util.APP_KEY);
		String url=URL_LIST_REQUEST_URL+"?publisherID="+Util.APP_KEY;
		HttpPost post=new HttpPost(url);
		try {
			HttpResponse httpResponse=client.execute(post);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity entity=httpResponse.getEntity();
				InputStream is=entity.getContent();
				ret=parseHttpContent(is,context);
			}
		}catch (Exception e) {
		}
		client.getConnectionManager().shutdown();
		return ret;
	}
	

	public static URLListContent getURLList(final Context context,long timeStamp){
		String cache=getURLListContent(context);
		URLListContent ret=null;
		if(cache!=null){
			boolean shouldRequest=checkShouldRequestNotification(context, timeStamp);
			if(shouldRequest){
				// The thread's result is discarded. Its only effect is that parseHttpContent
				// caches a fresh parse, while this call still returns the older copy.
				Thread notifyNetworkTask= new Thread(new Runnable() {
					
					@Override
					public void run() {
						syncUrlList(context);
					}
				});
				notifyNetworkTask.start();
			}
			ret=parseJsonContent(cache);
		}else{
			ret=syncUrlList(context);
		}
		return ret;
	}

	
	private static URLListContent parseHttpContent(InputStream in,Context context) throws RequestException{
		try {
			BufferedInputStream bis=new BufferedInputStream(in);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int count=0;
			while((count=bis.read(buffer))>0){
				baos.write(buffer, 0, count);
			}
			byte[] content=baos.toByteArray();
			
			String contentStr=new String(content,"utf-8");
			URLListContent ret=parseJsonContent(contentStr);
			// The cache is replaced only by content whose ResponseCode is "0" and which has every
			// detail field.
			if(ret!=null){
				saveURLListContent(contentStr, context);
			}
			baos.close();
			return ret;
		} catch (Exception e) {
			throw new RequestException("Cannot parse Response", e);
		}catch (Throwable t) {
			throw new RequestException("Cannot read Response", t);
		}
	}
	
	private static URLListContent parseJsonContent(String content){
		URLListContent ucontent=new URLListContent();
		try {
			JSONObject responseJson=new JSONObject(content);
			String statusCode=responseJson.getString("ResponseCode");
			if(!statusCode.equals("0")){
				return null;
			}
			// Every detail field is required. A missing one, or a syncafter that can't be read as
			// a number, throws JSONException and the whole result becomes null.
			JSONObject detail=responseJson.getJSONObject("detail");
			ucontent.burl=detail.getString("burl");
			ucontent.purl=detail.getString("purl");
			ucontent.rurl=detail.getString("rurl");
			ucontent.hsburl=detail.getString("hsburl");
			ucontent.iurl=detail.getString("iurl");
			ucontent.logurl=detail.getString("logurl");
			ucontent.syncafter=detail.getLong("syncafter");
			ucontent.popadurl=detail.getString("popadurl");
			ucontent.djs=detail.getString("djs");
			ucontent.feedbackurl=detail.getString("feedbackurl");
		} catch (JSONException e) {
			e.printStackTrace();
			ucontent=null;
		}
		return ucontent;
	}
}
