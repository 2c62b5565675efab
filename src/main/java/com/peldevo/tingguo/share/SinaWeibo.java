/*
 * Share platform for Sina Weibo: it keeps the base login and profile flow but fetches mutual
 * friends itself through FetchFriendsTask, and describes the JSON reply with the SinaFriend and
 * SinaUser classes that Gson fills.
 */
package com.peldevo.tingguo.share;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.peldevo.tingguo.R;

import java.util.ArrayList;

public class SinaWeibo extends ShareMediaBase {
    /**
     * Log tag read by FriendsResponseHandler.
     */
    String logTag = "SinaWeibo";

    public SinaWeibo(final Context context, final UMSocialService socialService) {
        super(context, socialService);
    }

    @Override
    protected void fetchFriends() {
        // The request runs in an AsyncTask; listeners are notified from onPostExecute once the
        // response has been parsed.
        new FetchFriendsTask(this).execute("https://api.weibo.com/2/friendships/friends/bilateral.json");
    }

    @Override
    public String getDisplayName() {
        return context.getString(R.string.share_sendto_sina);
    }

    @Override
    public int getWordLimit() {
        return 5;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.SINA;
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_sina;
    }

    class SinaFriend {
        ArrayList<SinaWeibo.SinaUser> users;
        int total_number;
        ArrayList<String> names;

        ArrayList<String> getNames() {
            // names is built from users on the first call and the same list is returned
            // afterwards, so later changes to users are not seen.
            if (names == null) {
                names = new ArrayList<String>();
                for (SinaUser user : users) {
                    names.add(user.screen_name);
                }
            }
            return names;
        }
    }

    class SinaUser {
        String screen_name;
    }
}
