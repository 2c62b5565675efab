/*
 * A lazily created singleton around one AndroidHttpClient with 20 s timeouts. init must run first:
 * it stores the token and balance endpoints and loads the saved account from the "Login"
 * preferences. GET and POST requests go through the synchronized executeGet and executePost. These
 * parse a 200 body with a ResponseParser and turn any other status, or an I/O or parse failure,
 * into a WebClientException thrown without being declared. applyLoadBalance rewrites URLs onto a
 * host from the balance server. It queries that server at most once per window: it then disables
 * balanceEnabled, and BalanceResetTask turns it back on after 60 s.
 */
package com.peldevo.tingguo.httpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.peldevo.tingguo.App;
import com.peldevo.tingguo.util.RandomUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Process-wide HTTP helper. It appends the token to each request and, on a 401, logs in again with
 * the cached account and repeats the request once.
 */
public class WebClient {

	/**
	 * One client shared by every request. The synchronized execute methods keep requests on one
	 * instance from running at once.
	 */
	private final HttpClient httpClient;
	private static WebClient instance;
	private static final String USER_AGENT = "Android/" + Build.VERSION.RELEASE;
	/**
	 * Loaded in init and replaced after each successful login. retryLogin reuses them.
	 */
	private static String username;
	private static String password;

	/**
	 * The whole response body of the token request. While null, appendToken leaves URLs unchanged.
	 */
	private static String token;
	private static String clientId;
	private static String clientSecret;
	private static String tokenUrl;
	private static String balanceUrl;

	private final ResponseParser<String> stringHandler = new StringHandler();
	private final ResponseParser<byte[]> bytesHandler = new BytesHandler();
	private final ResponseParser<Bitmap> bitmapHandler = new BitmapHandler();

	/**
	 * Fallback hosts, one picked at random when the balance server gives no usable host.
	 */
	private static final String[] DEFAULT_HOSTS = new String[] { App.baseUrl,
			App.baseUrlBackup };
	
	// set by init(); getInstance() fails before that.
	private static boolean initialized = false;

	public interface ResponseParser<T> {

		T parse(HttpEntity entity) throws IOException;

	}

	private static class StringHandler implements ResponseParser<String> {

		public String parse(HttpEntity entity) throws IOException {

			return EntityUtils.toString(entity);
		}
	}

	private static class BytesHandler implements ResponseParser<byte[]> {

		public byte[] parse(HttpEntity entity) throws IOException {

			return EntityUtils.toByteArray(entity);
		}
	}

	private static class BitmapHandler implements ResponseParser<Bitmap> {

		public Bitmap parse(HttpEntity entity) throws IOException {

			byte[] buf = EntityUtils.toByteArray(entity);
			return BitmapFactory.decodeByteArray(buf, 0, buf.length);
		}
	}

	/**
	 * whether the load balance server may be queried again
	 */
	boolean balanceEnabled = true;
	/**
	 * Kept between calls, so when a balance query fails the previous host is reused before the
	 * defaults are tried.
	 */
	String currentHost;
	/**
	 * Set while a re-login and its repeated request run, so a 401 during them is final.
	 */
	private boolean retrying;

	private WebClient(HttpClient httpClient) {

		this.httpClient = httpClient;
	}
	
	/**
	 * The instance counts as initialized even with a null tokenUrl. In that case only the balance
	 * URL is stored, the account stays unset, and a 401 is final.
	 */
	public static void init(Context context, String tokenUrl, String clientId,
			String clientSecret, String balanceUrl) {
		

		initialized = true;
		
		WebClient.balanceUrl = balanceUrl;
		
		if (tokenUrl == null)
			return;

		WebClient.tokenUrl = tokenUrl;
		WebClient.clientId = clientId;
		WebClient.clientSecret = clientSecret;

		SharedPreferences settings = context.getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		username = settings.getString("usrname", "");
		password = settings.getString("password", "");
	}

	/**
	 * Only called while getInstance holds the class lock, so a single client is created.
	 */
	private static WebClient createInstance() {

		HttpClient nativeClient = AndroidHttpClient.newInstance(USER_AGENT);

		HttpParams params = nativeClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		instance = new WebClient(nativeClient);
		return instance;
	}

	public static synchronized WebClient getInstance() {

		if (!initialized)
			throw new IllegalStateException("Need init firstly");
		
		return instance == null ? createInstance() : instance;
	}

	/**
	 * Null or empty credentials throw NullPointerException before any request. The account is
	 * cached only after the token post returns, so a failed login leaves the old one in place.
	 */
	private void login(String username, String password) throws WebClientException {
		if (username == null || password == null || username.length() == 0
				|| password.length() == 0) {
			throw new NullPointerException("parameters invalid.");
		}

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		
		token = post(tokenUrl, params, stringHandler);
		Log.d("WebClient", "Token Result received");
		
		WebClient.username = username; // cache the new account.
		WebClient.password = password;
	}

	/**
	 * Returns false when there is no cached account, when a re-login is already running or when
	 * login fails. The failure itself is swallowed.
	 */
	private boolean retryLogin() {
		// The nested login post, and the request repeated afterwards, re-enter the synchronized
		// execute methods on the same thread, which Java's reentrant monitors allow. The caller's
		// finally block clears the flag.
		if (!retrying && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			retrying = true;
			try {
				login(username, password);
				return true;
			} catch (WebClientException e) {
			}
		}
		return false;
	}

	/**
	 * Cuts off everything from an existing "?token=" or "&token=" before appending the current
	 * token, e.g. "a?token=old" becomes "a?token=new" and "a?b=1" becomes "a?b=1&token=new".
	 * Without a token the URL is returned unchanged.
	 */
	private String appendToken(String url) {
		if (token != null) {
			StringBuffer buffer = new StringBuffer(url);
			if(url.contains("?token=")){ //有TOKEN则替换
				buffer.delete(url.indexOf("?token="), buffer.length());
			} else if (url.contains("&token=")) {
				buffer.delete(url.indexOf("&token="), buffer.length());
			}
			
			// The separator is chosen after any old token is cut off. So "a?token=old" keeps its
			// "?", and "a?b=1&token=old" gets "&".
			url = buffer.append(buffer.indexOf("?") == -1 ? "?token=" : "&token=").append(token).toString();
		}
		return url;
	}

	/**
	 * Fields are sent in the Hashtable's enumeration order, which is unspecified. The form entity
	 * is a StringEntity, so executePost can take it.
	 */
	public <T> T post(String url, Hashtable<String, String> inputMap,
			ResponseParser<T> handler) {

		Enumeration<String> keys = inputMap.keys();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = inputMap.get(key);
			params.add(new BasicNameValuePair(key, value));
		}

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run.
			throw WebClient.<RuntimeException>sneakyThrow(new WebClientException(e));
		}

		return executePost(url, entity, handler);
	}

	/**
	 * POST Method.
	 * 
	 * @param url
	 * @param entity
	 * 
	 */
	private synchronized <T> T executePost(String url, StringEntity entity,
			ResponseParser<T> handler) {

		// The token is appended on every call. A repeated request passes the already-tokenized
		// URL, and appendToken swaps the old token for the new one.
		String methodUrl = appendToken(url);
		HttpPost httpPost = new HttpPost(methodUrl);

		T result = null;
		HttpResponse response = null;
		try {
			httpPost.setEntity(entity);

			response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			// A 200 with no entity returns null instead of throwing.
			case HttpStatus.SC_OK:
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					result = handler.parse(resEntity);
				}
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				try {
					if(retryLogin()){
						// The same entity is sent again after the login has refreshed the token.
						result = executePost(methodUrl, entity, handler); 
						break;
					}
				} finally {
					retrying = false;
				}
				// Reached when the re-login was refused or failed, so the caller sees the original
				// 401.
				throw new WebClientException(statusCode);
			default:
				throw new WebClientException(statusCode);
			}
		} catch (WebClientException e) {
			// WebClientException is rethrown as is. Any other exception is wrapped, so callers
			// only ever see WebClientException, even through methods that don't declare it.
			throw WebClient.<RuntimeException>sneakyThrow(e);
		} catch (Exception e) {
			throw WebClient.<RuntimeException>sneakyThrow(new WebClientException(e));
		} finally {
			// Closing the content stream releases the connection, even after an error or a nested
			// retry.
			closeResponse(response);
		}
		return result;
	}

	/**
	 * GET Method.
	 * 
	 * @param url
	 */
	private synchronized <T> T executeGet(String url, ResponseParser<T> handler) {
		
		String methodUrl = appendToken(url);
		Log.d("WebClient", "Request url: " + methodUrl);
		HttpGet request = new HttpGet(methodUrl);
		
		T result = null;
		// Stays -1 in the logs when execute throws before any status arrives.
		int statusCode = -1;
		// Execute the GET method
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
			
			statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = handler.parse(entity);
				}else{
					//等同於404？
					Log.d("WebClient", "statusCode: " + statusCode + "HttpEntity was null");
				}
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				try {
					if(retryLogin()){
						result = executeGet(methodUrl, handler);
						break;
					}
				} finally {
					retrying = false;
				}
				throw new WebClientException(statusCode);
			default:
				throw new WebClientException(statusCode);
			}
		} catch (WebClientException e) {
			Log.d("WebClient", "statusCode: " + statusCode + "; Exception: " + e);
			throw WebClient.<RuntimeException>sneakyThrow(e);
		} catch (Exception e) {
			Log.d("WebClient", "statusCode: " + statusCode + "; Exception: " + e);
			throw WebClient.<RuntimeException>sneakyThrow(new WebClientException(e));
		} finally {
			closeResponse(response);
		}
		return result;
	}
	
	public String getString(String url) throws WebClientException {

		return executeGet(url, stringHandler);
	}

	public byte[] getBytes(String url) throws WebClientException {

		return executeGet(url, bytesHandler);
	}

	public void getWithParams(String url, List<NameValuePair> params,
			ResponseParser<?> handler) throws WebClientException {

		// For example, url "a?x=1" with one pair k=v becomes "a?x=1&k=v", and plain "a" becomes
		// "a?k=v".
		String parameters = URLEncodedUtils.format(params, "UTF-8");
		StringBuffer targetUrl = new StringBuffer().append(url).append(url.contains("?") ? '&' : '?')
				.append(parameters);

		executeGet(targetUrl.toString(), handler);
	}

	/**
	 * Replaces the part of the url before the keyword with the load-balanced host.
	 * 
	 * @param url
	 * @param keyword
	 */
	public String applyLoadBalance(String url, String keyword) throws WebClientException {

		// Found before the enabled check, because both the query branch and the rewrite below
		// depend on it.
		int index = url.indexOf(keyword);
		if (balanceEnabled) {
			Log.d("WebClient", "getloadBanlanceUrl(); index:" + index);
			// A URL without the keyword returns early and leaves balanceEnabled on, so no query or
			// timer is spent on it.
			if (index == -1) {
				return url;
			}

			// A failed request propagates as WebClientException here, before currentHost or
			// balanceEnabled change.
			String jsonStr = getString(balanceUrl);
			Log.d("WebClient", "getloadBanlanceUrl(); jsonStr:" + jsonStr);
			LoadBalanceResultBean lrb = LoadBalanceResultBean
					.fromJson(jsonStr);
			if (lrb == null) {
				Log.e("WebClient", "Cannot parse json String: " + jsonStr);
			} else {
				Log.d("WebClient", "getloadBanlanceUrl(); lrb.code:" + lrb.code);
				Log.d("WebClient", "getloadBanlanceUrl(); lrb.host:" + lrb.host);
				// Only code 0 is accepted. Any other code, or unparseable JSON, leaves currentHost
				// as it was.
				if (lrb.code == 0) {
					currentHost = lrb.host;
				}
			}

			if (currentHost == null) {
				// Picks an index between 0 and DEFAULT_HOSTS.length - 1 through RandomUtil.
				int rand = RandomUtil.randomInt(0, DEFAULT_HOSTS.length - 1);
				currentHost = DEFAULT_HOSTS[rand];
				Log.d("WebClient", "getloadBanlanceUrl(); Use default Url:"
						+ currentHost);
			}

			balanceEnabled = false;
			Timer timer = new Timer();
			// Each query creates a new Timer, whose task turns balanceEnabled back on after 60 s.
			// Until then the cached currentHost is used without asking the server.
			timer.schedule(new BalanceResetTask(this), 60 * 1000);
		}
		// no keyword in the url, return it back.
		if (index == -1) {
			return url;
		}
		String filePath = url.substring(index);
		// For example, "H1/media/x" with keyword "/media/" and currentHost "H2" becomes
		// "H2/media/x".
		url = currentHost + filePath;
		return url;
	}

	/**
	 * Gson fills code and host by field name. fromJson returns null for input it can't parse.
	 */
	static class LoadBalanceResultBean {

		public static LoadBalanceResultBean fromJson(String jsonStr) {

			try {
				return new Gson().fromJson(jsonStr, LoadBalanceResultBean.class);
			} catch (Exception e) {
				return null;
			}
		}

		int code;
		String host;

	}

	private void closeResponse(HttpResponse response) {

		if (response != null) {
			try {
				// Any exception is swallowed, including the one thrown when there is no entity, so
				// cleanup never hides the request's own result or error.
				response.getEntity().getContent().close();
			} catch (Exception e) {
			}
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged without a checked
		// declaration. The RuntimeException return type lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}

}
