// Stand-in for the Umeng social SDK's sign-in and posting service. No platform is reached: signing in
// makes up an account for the platform and keeps it in SharedPreferences until it is signed out; posts
// and friend lists succeed for a signed-in account. Answers come on the main looper, as the SDK's do.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private static final int NOT_AUTHORIZED = 401;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private SocializeConfig config = new SocializeConfig();
    String shareContent;
    UMImage shareImage;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setConfig(SocializeConfig config) {
        this.config = config;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA media, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(media);
        String uid = String.valueOf(System.currentTimeMillis());
        String token = UUID.randomUUID().toString();
        prefs(context).edit().putString(media + "_uid", uid).putString(media + "_token", token)
                .putString(media + "_name", media.name().toLowerCase() + "_" + uid).commit();
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", token);
        // The SDK can end a sign-in with onError or onCancel, for a failure or for a user who
        // backs out; this stub always ends with onComplete.
        handler.post(() -> listener.onComplete(values, media));
    }

    public void deleteOauth(Context context, SHARE_MEDIA media, final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        prefs(context).edit().remove(media + "_uid").remove(media + "_token").remove(media + "_name").commit();
        handler.post(() -> listener.onComplete(200, entity));
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA media, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        SharedPreferences prefs = prefs(context);
        final Map<String, Object> info;
        if (UMInfoAgent.isOauthed(context, media)) {
            info = new HashMap<String, Object>();
            info.put("screen_name", prefs.getString(media + "_name", null));
            info.put("access_token", prefs.getString(media + "_token", null));
            info.put("uid", prefs.getString(media + "_uid", null));
        } else {
            info = null;
        }
        handler.post(() -> listener.onComplete(info != null ? 200 : NOT_AUTHORIZED, info));
    }

    public void getFriends(Context context, final SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA media) {
        listener.onStart();
        final boolean oauthed = UMInfoAgent.isOauthed(context, media);
        // A signed-in account always gets an empty friend list here, where the SDK returns the
        // platform's friends.
        handler.post(() -> listener.onComplete(oauthed ? 200 : NOT_AUTHORIZED, oauthed ? new ArrayList<UMFriend>() : null));
    }

    public void directShare(Context context, final SHARE_MEDIA media, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        final int status = UMInfoAgent.isOauthed(context, media) ? 200 : NOT_AUTHORIZED;
        handler.post(() -> listener.onComplete(media, status, entity));
    }
}
