/*
 * Requests the interstitial ad configuration from App.adConfigSlot1Url in the background, using
 * GuoheManager's request parameters. InterstitialConfigCallback stores the response body, and on
 * completion the stored text becomes manager.interstitialConfigs. A WebClientException leaves the
 * existing configs unchanged and only logs.
 */
package com.peldevo.tingguo;

import android.util.Log;

import com.peldevo.tingguo.httpclient.BaseAsyncTask;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

import java.util.List;

import org.apache.http.NameValuePair;

/*package*/class InterstitialConfigTask extends BaseAsyncTask {

    final AdsManager manager;
    WebClientException httpException;

    InterstitialConfigTask(AdsManager adsManager) {
        manager = adsManager;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadInterstitialConfig((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onInterstitialConfigLoaded((Boolean) result);
    }

    /**
     * Returns false only when WebClient throws, and records the exception for the log message.
     */
    protected Boolean loadInterstitialConfig(Void... params) {
        List<NameValuePair> reqParams = GuoheManager.getInstance().buildRequestParams();

        try {
            WebClient.getInstance().getWithParams(App.adConfigSlot1Url, reqParams, new InterstitialConfigCallback(this));
        } catch (WebClientException e) {
            e.printStackTrace();
            this.httpException = e;

            return false;
        }

        return true;
    }

    protected void onInterstitialConfigLoaded(Boolean result) {
        if (result) {
            // Default JSON given to loadConfig together with the key the callback writes.
            String defaultStr = "[{\"typ_id\":9,\"hid_cd\":15},{\"typ_id\":10,\"hid_cd\":15}]";
            manager.interstitialConfigs = manager.loadConfig("adsconfiginterstitial", defaultStr);
        } else {
            if (this.httpException != null) {
                Log.e("AdsManager", "Can not get params; Network error");
            } else {
                Log.e("AdsManager", "Can not get params");
            }
        }
    }

}
