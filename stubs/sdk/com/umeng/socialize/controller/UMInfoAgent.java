// Stand-in for the Umeng social SDK: whether a platform account is signed in (kept by UMSocialService).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
    public static boolean isOauthed(Context context, SHARE_MEDIA media) {
        return UMSocialService.prefs(context).contains(media + "_token");
    }
}
