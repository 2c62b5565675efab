/*
 * Receives the friend list from the social SDK for platforms that keep the base fetchFriends,
 * appending each friend id to friendNames and rebuilding the share text.
 */
package com.peldevo.tingguo.share;

import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

class FriendsFetchListener implements SocializeListeners.FetchFriendsListener {
    final ShareMediaBase shareBase;

    FriendsFetchListener(final ShareMediaBase shareBase) {
        this.shareBase = shareBase;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(final int status, final List<UMFriend> friends) {
        // Ids are appended to whatever friendNames already holds; listeners are notified even when
        // the status is not 200 or the list is null.
        if (status == 200 && friends != null) {
            for (UMFriend friend : friends) {
                shareBase.friendNames.add(friend.getFid());
            }
            shareBase.buildShareText();
        }
        shareBase.notifyListeners();
    }
}
