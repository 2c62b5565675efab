/*
 * Callback for revoking the social login: on status 200 with an entity it clears the stored login
 * through clearOauth, and otherwise it shows a network error.
 */
package com.peldevo.tingguo.share;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.peldevo.tingguo.ActivityBase;

class DeleteOauthListener implements SocializeListeners.SocializeClientListener {
    final ShareMediaBase shareBase;

    DeleteOauthListener(final ShareMediaBase shareBase) {
        this.shareBase = shareBase;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(final int status, final SocializeEntity socializeEntity) {
        // The error branch casts context to ActivityBase, so this listener requires an
        // ActivityBase as its context.
        if (status == 200 && socializeEntity != null) {
            shareBase.clearOauth();
        } else {
            ((ActivityBase) shareBase.context).showNetworkError();
        }
    }
}
