/*
 * Parses the Weibo friends reply: the body is read as a string, Gson maps it onto
 * SinaWeibo.SinaFriend, and the screen names become the platform's friendNames before the share
 * text is rebuilt.
 */
package com.peldevo.tingguo.share;

import android.util.Log;

import com.google.gson.Gson;
import com.peldevo.tingguo.httpclient.WebClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

class FriendsResponseHandler implements WebClient.ResponseParser {
    final FetchFriendsTask task;

    FriendsResponseHandler(final FetchFriendsTask task) {
        this.task = task;
    }

    /**
     * Runs on the background thread. friendNames and the share text are updated before onPostExecute
     * notifies listeners.
     */
    @Override
    public Object parse(final HttpEntity entity) throws IOException {
        Gson gson = new Gson();
        String str = EntityUtils.toString(entity);
        // Gson fills users and total_number by their JSON field names; getNames then derives the
        // screen-name list from users.
        SinaWeibo.SinaFriend result = gson.fromJson(str, SinaWeibo.SinaFriend.class);
        Log.d(task.weibo.logTag, "Sina Friend return; num: " + result.getNames().size());
        // friendNames now refers to the same list object that result caches, not a copy.
        task.weibo.friendNames = result.getNames();
        task.weibo.buildShareText();
        return result;
    }
}
