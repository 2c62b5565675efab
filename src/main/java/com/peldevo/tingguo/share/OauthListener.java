/*
 * Callback for a social login: a completed login marks the platform as logged in through
 * onOauthSuccess, errors are logged, and start or cancel changes nothing.
 */
package com.peldevo.tingguo.share;

import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.peldevo.tingguo.ActivityBase;

class OauthListener implements SocializeListeners.UMAuthListener {
    final ShareMediaBase shareBase;

    OauthListener(final ShareMediaBase shareBase) {
        this.shareBase = shareBase;
    }

    @Override
    public void onStart(final SHARE_MEDIA share_media) {
    }

    @Override
    public void onComplete(final Bundle bundle, final SHARE_MEDIA share_media) {
        // The bundle is not inspected; any completion counts as success.
        shareBase.onOauthSuccess();
    }

    @Override
    public void onError(final SocializeException e, final SHARE_MEDIA share_media) {
        // Only errors whose message begins with "init entity error" show the network error, and
        // that cast needs context to be an ActivityBase; every error is logged.
        if (e.getMessage().startsWith("init entity error")) {
            ((ActivityBase) shareBase.context).showNetworkError();
        }
        Log.e("ShareMedia", "Oauth Verify error code: " + e.getErrorCode() + "; Message: " + e);
    }

    @Override
    public void onCancel(final SHARE_MEDIA share_media) {
    }
}
