/*
 * Stores the raw body of the ads-config response in preferences under "adsconfig", where
 * AdsConfigLoadTask.onConfigLoaded reads it back.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.httpclient.WebClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/*package*/class AdsConfigCallback implements WebClient.ResponseParser {

    final AdsConfigLoadTask task;

    AdsConfigCallback(AdsConfigLoadTask adsConfigLoadTask) {
        task = adsConfigLoadTask;
    }

    @Override
    public Object parse(HttpEntity entity) throws IOException {
        // commit finishes the write before doInBackground returns, so onPostExecute sees the
        // stored text; the null result is not read by the task.
        String config = EntityUtils.toString(entity);
        App.instance.getPrefs().edit()
                .putString("adsconfig", config)
                .commit();
        return null;
    }

}
