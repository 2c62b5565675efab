/*
 * Fetches Sina Weibo mutual friends through WebClient off the UI thread. requestFriends runs in
 * the background and sends uid, count and access token to the URL passed to execute;
 * FriendsResponseHandler parses the reply and updates SinaWeibo during that call.
 * onRequestFinished then runs on the UI thread and notifies share listeners only on success.
 */
package com.peldevo.tingguo.share;

import android.os.AsyncTask;

import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FetchFriendsTask extends AsyncTask<String, Object, Boolean> {
    final SinaWeibo weibo;

    FetchFriendsTask(final SinaWeibo sinaWeibo) {
        this.weibo = sinaWeibo;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        return requestFriends(params);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        onRequestFinished(success);
    }

    /**
     * params[0] must be the URL, so execute needs at least one argument; a WebClientException is
     * caught, and the request then yields false.
     */
    protected Boolean requestFriends(final String... params) {
        boolean success = false;
        List<NameValuePair> parametersList = new ArrayList<>();
        // uid is an Object, so String.valueOf turns a null uid into the text "null".
        parametersList.add(new BasicNameValuePair("uid", String.valueOf(weibo.uid)));
        parametersList.add(new BasicNameValuePair("count", String.valueOf(200)));
        parametersList.add(new BasicNameValuePair("access_token", weibo.accessToken));
        try {
            // The response is parsed, and friendNames replaced, inside this call on the background
            // thread. success only means no WebClientException was thrown.
            WebClient.getInstance().getWithParams(params[0], parametersList, new FriendsResponseHandler(this));
            success = true;
        } catch (WebClientException e) {
            e.printStackTrace();
        }
        return success;
    }

    protected void onRequestFinished(final Boolean success) {
        // On failure no listener is told, so screens keep showing the previous friend state.
        if (success) {
            weibo.notifyListeners();
        }
    }
}
