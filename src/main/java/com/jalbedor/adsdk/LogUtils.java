/*
 * Builds ad event log payloads, sends them to a server with Apache HttpClient, and wraps
 * android.util.Log behind per-level switches. sendLog gathers the event type, an optional detail
 * string (often from buildLogDetail), and app and device fields into one JSON object. On a new
 * thread it encrypts that object's UTF-8 text with Util.encryptInternal, hex-encodes it, and hands
 * it to sendLogHTTPRequest. sendLogHTTPRequest posts it through sendRequestJson to the logurl from
 * URLUtils.getURLList. sendLogWithoutDeviceInfo posts plain form pairs to that same logurl, and
 * sendActionLogByThread runs it off the calling thread. Every network method catches and prints
 * its own exceptions, so callers never see a failure.
 */
package com.jalbedor.adsdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {

    public static final String ADTAG = "AD_LOG_TAG";
    /**
     * Compile-time switches read by v, d, i, w and e; all are true, so every level currently
     * reaches android.util.Log.
     */
    public static final boolean VDBG = true;
    public final static boolean DDBG = true;
    public final static boolean IDBG = true;
    public final static boolean WDBG = true;
    public final static boolean EDBG = true;

    /**
     * Event type names passed to sendLog as logType; each string is the exact LogType value sent,
     * so renaming one changes what the server receives.
     */
    public static final String LOG_POP_UP_WEB_LOAD_URL = "Pop_Up_Web_Load_URL";
    public static final String LOG_WEB_LOAD_URL = "Web_Load_URL";
    public static final String LOG_CLOSE_BANNER = "close_banner";
    public static final String LOG_CLICK = "Click";
    public static final String LOG_CLICK_LOADFINISH = "ClickLoadFinish";
    public static final String LOG_CLICK_LOADING = "ClickLoding";
    public static final String LOG_DOWNLOAD_START = "DownloadStart";
    public static final String LOG_DOWNLOAD_FINISHED = "DownloadFinished";
    public static final String LOG_INSTALL_START = "InstallStart";
    public static final String LOG_INSTALL_FINISHED = "InstallFinished";
    public static final String LOG_INIT = "Init";


    /**
     * Returns the JSON text of whichever arguments are non-empty, keyed lid, ADP, clickType and
     * url; null or empty arguments are left out rather than sent blank. For example, ("7", null,
     * "", "u") yields {"lid":"7","url":"u"}. If a put throws, the exception is printed and null is
     * returned.
     */
    public static String buildLogDetail(String paramAdId, String paramADP,
                                        String paramClickType, String paramURL) {
        String result = null;
        JSONObject logDetailInfo = new JSONObject();

        try {
            if (!TextUtils.isEmpty(paramAdId)) {
                logDetailInfo.put("lid", paramAdId);
            }
            if (!TextUtils.isEmpty(paramADP)) {
                logDetailInfo.put("ADP", paramADP);
            }
            if (!TextUtils.isEmpty(paramClickType)) {
                logDetailInfo.put("clickType", paramClickType);
            }
            if (!TextUtils.isEmpty(paramURL)) {
                logDetailInfo.put("url", paramURL);
            }

            result = logDetailInfo.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns without sending when context is null or logType is empty. All fields are gathered on
     * the calling thread, so the Util getters run there; only encryption and the network call move
     * to the new thread. A JSONException while building drops the whole log.
     */
    public static void sendLog(final Context context, final String logType, final String logContent) {
        if (null == context || TextUtils.isEmpty(logType)) {
            return;
        }

        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("LogType", logType);
            if (!TextUtils.isEmpty(logContent)) {
                jsonObj.put("LogDetail", logContent);
            }

            // The two expand fields come from static Util state at the moment of the call and are
            // omitted when empty.
            if (!TextUtils.isEmpty(Util.expandDataOne)) {
                jsonObj.put("expandDataOne", Util.expandDataOne);
            }
            if (!TextUtils.isEmpty(Util.expandDataTwo)) {
                jsonObj.put("expandDataTwo", Util.expandDataTwo);
            }
            jsonObj.put("packagename", Util.getPackageName(context));
            jsonObj.put("vCode", Util.getClientVersionCode(context));
            jsonObj.put("vName", Util.getClientVersionDescription(context));
            jsonObj.put("MAC", Util.getMACAddress(context));
            jsonObj.put("IMEI", Util.getIMEI(context));
            jsonObj.put("IMSI", Util.getIMSI(context));
            jsonObj.put("brand", Util.getDeviceBrand());
            jsonObj.put("model", Util.getDeviceModel());
            jsonObj.put("manufacturer", Util.getDeviceManufacturer());
            jsonObj.put("androidVersion", Util.getVersionString());
            jsonObj.put("language", Util.getClientLanguage());
            jsonObj.put("resolution", Util.getClientResolution(context));
            jsonObj.put("density", Util.getClientDensity(context));
            jsonObj.put("netWork", Util.getConnectionType(context));
            // appKey is left out only when null; an empty key is still sent.
            if (Util.APP_KEY != null) {
                jsonObj.put("appKey", Util.APP_KEY);
            }
            jsonObj.put("sdkVersion", 15);
            // A fresh thread per call keeps network I/O off the caller's thread; the thread reads
            // the finished jsonObj, so nothing should modify it after this point.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String input = jsonObj.toString();
                        String AES_KEY = "changeme";
                        // The JSON text is taken as UTF-8 bytes, encrypted with the fixed key
                        // above, then turned into hex text for posting; any failure here is
                        // printed and that log is lost.
                        byte[] b_input = Util.encryptInternal(AES_KEY, input.getBytes("utf-8"));
                        String result = Util.toHexString(b_input);
                        LogUtils.sendLogHTTPRequest(context, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking GET to content, which must be a full URL, with 10-second connect and read timeouts.
     * The status code is read and discarded, and any error, including a malformed URL, is printed
     * and swallowed. On Android it must not run on the main thread.
     */
    public static void sendReportHttpRequest(Context context, String content) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    10000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    10000);
            HttpGet request = new HttpGet(content);

            HttpResponse response = httpClient.execute(request);
            response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the action plus one caller-supplied key/value pair on a new thread, using the
     * application context. Exceptions inside are discarded without printing, so a failed send
     * leaves no trace.
     */
    public static void sendActionLogByThread(final Context context, final String action, final String key, final String value) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("action", action));
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                    sendLogWithoutDeviceInfo(context.getApplicationContext(), nameValuePairs);
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    /**
     * Blocking POST of the given pairs as a URL-encoded form with 10-second timeouts. The user
     * agent is the default string, with "||" and APP_KEY appended when a key is set. Nothing is
     * sent when getURLList returns null or an empty logurl, and the response status is ignored.
     */
    public static void sendLogWithoutDeviceInfo(Context context,
                                                List<NameValuePair> nameValuePairs) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    10000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    10000);
            String userAgentStr = Util.getDefaultUserAgentString(context);
            if (Util.APP_KEY != null) {
                userAgentStr = userAgentStr + "||" + Util.APP_KEY;
            }
            HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgentStr);
            // The log endpoint is looked up on every call, passing the current time to URLUtils.
            URLListContent urlListContent = URLUtils.getURLList(context, System.currentTimeMillis());
            if (urlListContent != null && !TextUtils.isEmpty(urlListContent.logurl)) {
                HttpPost request = new HttpPost(urlListContent.logurl);
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(request);
                response.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts jsonString as the single form field requestJson and returns the response body decoded
     * as UTF-8. Any status other than 200, or any exception, yields an empty string rather than
     * null, so callers cannot tell a failure from an empty body.
     */
    public static String sendRequestJson(Context context, String url, String jsonString) {
        String result = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    10000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    10000);
            String userAgentStr = Util.getDefaultUserAgentString(context);
            if (Util.APP_KEY != null) {
                userAgentStr = userAgentStr + "||" + Util.APP_KEY;
            }
            HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgentStr);
            HttpPost request = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("requestJson", jsonString));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedInputStream bis = new BufferedInputStream(response
                        .getEntity().getContent());

                ByteArrayOutputStream baus = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];
                int i = 0;
                // Copies the body in chunks of up to 1024 bytes until read reports end of stream.
                // A 2500-byte body, for example, may arrive as 1024, 1024 and 452 bytes.
                while ((i = bis.read(tmp)) > 0) {
                    baus.write(tmp, 0, i);
                }

                byte[] resp = baus.toByteArray();
                result = new String(resp, "utf-8");
                baus.close();
                bis.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Posts already-encoded content to the current logurl through sendRequestJson and drops the
     * reply; it does nothing when no log URL is available. It blocks, which is why sendLog calls
     * it from its worker thread.
     */
    public static void sendLogHTTPRequest(final Context context, String content) {
        URLListContent ulc = URLUtils.getURLList(context, System.currentTimeMillis());

        if (ulc != null && !TextUtils.isEmpty(ulc.logurl)) {
            sendRequestJson(context, ulc.logurl, content);
        }
    }

    /**
     * Each wrapper forwards to android.util.Log only when its flag is true; because the flags are
     * compile-time constants, setting one to false lets the compiler drop the call.
     */
    public static void v(String tag, String msg) {
        if (VDBG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DDBG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IDBG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (WDBG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (EDBG) {
            android.util.Log.e(tag, msg);
        }
    }

}
