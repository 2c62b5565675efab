/*
 * Receives the user's platform profile after login, stores screen name, access token and uid on
 * the share platform, notifies listeners and then requests the friend list.
 */
package com.peldevo.tingguo.share;

import android.util.Log;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class PlatformInfoListener implements SocializeListeners.UMDataListener {
    final ShareMediaBase shareBase;

    PlatformInfoListener(final ShareMediaBase shareBase) {
        this.shareBase = shareBase;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(final int status, final Map<String, Object> info) {
        if (status == 200 && info != null) {
            shareBase.screenName = (String)info.get("screen_name");
            shareBase.accessToken = (String)info.get("access_token");
            shareBase.uid = info.get("uid");
            // Without a uid the method returns before fetchFriends, so no friend list is
            // requested; the screen name and token set above are kept.
            if (shareBase.uid == null) {
                Log.e("ShareMedia", "Can not get UID");
                return;
            }
            Log.d("ShareMedia", shareBase.uid.toString());
            shareBase.notifyListeners();
        } else {
            // A failed status still falls through to fetchFriends below.
            Log.e("ShareMedia", "Get QQ platform info error: " + status);
        }

        shareBase.fetchFriends();
    }
}
