/*
 * Fetches the ads configuration in the background and applies it when the task completes. The HTTP
 * call runs in doInBackground, and AdsConfigCallback saves the response body to preferences.
 * onPostExecute then parses that stored text into manager.topConfigs and starts SelfAd config
 * loading for each enabled type.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.util.Log;

import com.peldevo.tingguo.ads.SelfAd;
import com.peldevo.tingguo.httpclient.BaseAsyncTask;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

import java.util.List;

import org.apache.http.NameValuePair;

/*package*/class AdsConfigLoadTask extends BaseAsyncTask {

    final AdsManager manager;
    /**
     * Set only when the request throws, so onConfigLoaded can log it as a network error.
     */
    WebClientException httpException;
    private final Activity activity;

    AdsConfigLoadTask(AdsManager adsManager, Activity activity) {
        manager = adsManager;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadAdsConfig((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onConfigLoaded((Boolean) result);
    }

    /**
     * Returns true when the request completes and false when WebClient throws. The response itself
     * reaches preferences through the callback, not through this return value.
     */
    protected Boolean loadAdsConfig(Void... params) {
        List<NameValuePair> reqParams = GuoheManager.getInstance().buildRequestParams();

        try {
            WebClient.getInstance().getWithParams(AdsManager.adConfigUrl, reqParams, new AdsConfigCallback(this));
        } catch (WebClientException e) {
            e.printStackTrace();
            this.httpException = e;

            return false;
        }

        return true;
    }

    protected void onConfigLoaded(Boolean result) {
        if (result) {
            // Default JSON passed to loadConfig along with the preference key that
            // AdsConfigCallback writes.
            String defaultStr = "[{\"typ_id\":16,\"hid_cd\":30},{\"typ_id\":0,\"hid_cd\":60}]";
            manager.topConfigs = manager.loadConfig("adsconfig", defaultStr);

            // Only enabled types load their SelfAd config, each using the task's activity as the
            // Context.
            for (AdsManager.Config config : manager.topConfigs) {
                if (manager.isTypeEnabled(config.typ_id)) {
                    SelfAd.getInstance(activity, config.typ_id).loadConfig(activity);
                }
            }

        } else {
            if (this.httpException != null) {
                Log.e("AdsManager", "Can not get params; Network error");
            } else {
                Log.e("AdsManager", "Can not get params");
            }
        }
    }

}
