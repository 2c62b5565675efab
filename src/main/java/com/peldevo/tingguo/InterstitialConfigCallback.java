/*
 * Saves the raw body of the interstitial config response under "adsconfiginterstitial", for
 * InterstitialConfigTask to parse after the request.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.httpclient.WebClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/*package*/class InterstitialConfigCallback implements WebClient.ResponseParser {

    final InterstitialConfigTask task;

    InterstitialConfigCallback(InterstitialConfigTask task) {
        this.task = task;
    }

    @Override
    public Object parse(HttpEntity entity) throws IOException {
        // commit completes the write before the background step ends; the null result is not read
        // by the task.
        String config = EntityUtils.toString(entity);
        App.instance.getPrefs().edit()
                .putString("adsconfiginterstitial", config)
                .commit();
        return null;
    }

}
