/*
 * Fetches the splash configuration from App.paramSplashUrl on a background thread, using
 * GuoheManager's request parameters. SplashConfigCallback saves the response to preferences, and
 * the task's result records only whether WebClient threw.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.httpclient.BaseAsyncTask;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

import java.util.List;

import org.apache.http.NameValuePair;

/*package*/class SplashConfigTask extends BaseAsyncTask {

    final ActivitySplash splash;
    WebClientException httpException;

    SplashConfigTask(ActivitySplash activity) {
        splash = activity;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadSplashConfig((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onConfigLoaded((Boolean) result);
    }

    /**
     * Returns false and keeps the exception when the request throws; otherwise it returns true,
     * whatever the body held.
     */
    protected Boolean loadSplashConfig(Void... params) {
        List<NameValuePair> reqParams = GuoheManager.getInstance().buildRequestParams();

        try {
            WebClient.getInstance().getWithParams(App.paramSplashUrl, reqParams, new SplashConfigCallback(this));
        } catch (WebClientException e) {
            e.printStackTrace();
            httpException = e;
            return false;
        }
        return true;
    }

    protected void onConfigLoaded(Boolean result) {

    }
}
