/*
 * Share platform for SHARE_MEDIA.TENCENT: the inherited constructor checks the stored login and
 * fetches profile data, while this class supplies the label, icon and mentioned account, and a
 * word limit of 5 instead of the base 10.
 */
package com.peldevo.tingguo.share;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.peldevo.tingguo.R;

public class QQShare extends ShareMediaBase {

    public QQShare(final Context context, final UMSocialService socialService) {
        super(context, socialService);
    }

    /**
     * This account replaces %d in the share template in place of the app name.
     */
    @Override
    public String getAtName() {
        return "tinggo001";
    }

    @Override
    public String getDisplayName() {
        return context.getString(R.string.share_sendto_qq);
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.TENCENT;
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_qq;
    }

    @Override
    public int getWordLimit() {
        return 5;
    }
}
