/*
 * Fetches one slot's self-ad config on a worker thread, then acts on the main thread.
 * doInBackground saves the response to prefs before it returns true, so applyConfig, run from
 * onPostExecute, can read it. A WebClientException is kept in lastError and makes the result
 * false, and onConfigFetched then only logs.
 */
package com.peldevo.tingguo.ads;

import android.content.Context;
import android.util.Log;

import com.peldevo.tingguo.App;
import com.peldevo.tingguo.httpclient.BaseAsyncTask;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

/**
 * Fetches the self-ad config for the slot and stores it in prefs as "adself" plus the slot, the
 * key that applyConfig reads.
 */
class SelfAdConfigTask extends BaseAsyncTask<Void, Void, Boolean> {

    /**
     * Set only in doInBackground's catch; onConfigFetched reads it on the main thread to pick the
     * log message.
     */
    WebClientException lastError;
    private final Context context;
	final SelfAd selfAd;
	
	SelfAdConfigTask(SelfAd selfAd, Context context) {
        this.selfAd = selfAd;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The slot is appended with no separator, e.g. slot 16 gives adDetailUrl followed by 16.
        final String requestUrl = App.adDetailUrl+selfAd.slot;
        try {
            final String config = WebClient.getInstance().getString(requestUrl);
            // The response is stored as it is and replaces any previous value. commit blocks,
            // which is acceptable here because doInBackground runs off the UI thread.
            App.instance.getPrefs().edit().putString("adself"+selfAd.slot, config).commit();
        } catch (WebClientException e) {
        	e.printStackTrace();
            lastError = e;
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onConfigFetched(result);
    }

    protected void onConfigFetched(Boolean result) {
        // applyConfig returns early while a config is applied. A fresh fetch therefore shows only
        // after release clears it.
        if (result) {
        	selfAd.applyConfig(context);
        } else {
            if (lastError != null) {
                Log.e("SelfAd", "Can not get params; Network error");
            } else {
                Log.e("SelfAd", "Can not get params");
            }
        }
	}

}
