/*
 * Writes the raw splash config response into preferences under "adsconfigsplash". SplashConfigTask
 * does not read the null that parse returns.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.httpclient.WebClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/*package*/class SplashConfigCallback implements WebClient.ResponseParser {

    final SplashConfigTask task;

    SplashConfigCallback(SplashConfigTask splashConfigTask) {
        task = splashConfigTask;
    }

    @Override
    public Object parse(HttpEntity entity) throws IOException {
        // commit makes the save finish before the background step returns.
        String config = EntityUtils.toString(entity);
        App.instance.getPrefs().edit()
                .putString("adsconfigsplash", config)
                .commit();
        return null;
    }
}
