/*
 * Holds the shared logic for one social share platform: login state, profile data, friend names
 * and the text to share. A successful startOauth leads to onOauthSuccess, which fetches the
 * platform info; PlatformInfoListener then stores the profile and calls fetchFriends, whose result
 * fills friendNames and rebuilds shareText through buildShareText. Most of these steps end in
 * notifyListeners, which reports this platform to every registered ShareListener. The listener
 * list and the share template are static, so all platform instances share them.
 */
package com.peldevo.tingguo.share;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.peldevo.tingguo.R;
import com.peldevo.tingguo.ShareListener;
import com.peldevo.tingguo.util.RandomUtil;

import java.util.ArrayList;

public abstract class ShareMediaBase {
    /**
     * No method here removes entries, so a registered listener receives events from every platform
     * instance.
     */
    private static ArrayList<ShareListener> listeners = new ArrayList<>();

    protected Context context;
    protected UMSocialService socialService;

    /**
     * Kept as the raw value from the platform info map; FetchFriendsTask converts it with
     * String.valueOf.
     */
    protected Object uid;
    protected String accessToken;
    protected String screenName;
    protected boolean oauthed;
    protected ArrayList<String> friendNames;
    protected String shareText;

    private static String shareTemplate;

    ShareMediaBase(final Context context, final UMSocialService socialService) {
        friendNames = new ArrayList<String>();
        this.context = context;
        this.socialService = socialService;
        // getShareMedia is called before subclass field initializers run, so overrides must not
        // depend on subclass fields.
        oauthed = UMInfoAgent.isOauthed(this.context, this.getShareMedia());
        fetchPlatformInfo();
    }

    /**
     * context, socialService and friendNames are left unset here. A null friendNames is tolerated by
     * buildShareText.
     */
    public ShareMediaBase() {

    }

    public static void addListener(final ShareListener shareListener) {
        // contains compares with equals, so a listener registered twice is still notified only
        // once per event.
        if (!listeners.contains(shareListener)) {
            listeners.add(shareListener);
        }
    }

    // Picks up to four random friends and builds "@name " mentions for them
    private String buildMentions() {
        StringBuilder mentions = new StringBuilder();
        // Names are drawn from a copy, so friendNames itself is unchanged.
        ArrayList<String> remaining = new ArrayList<String>(friendNames);
        for (int i = 0; i < 4; i++) {
            int size = remaining.size();
            if (size <= 0) {
                break;
            }
            // Removing the drawn name from the copy keeps a name from being mentioned twice,
            // unless friendNames itself holds duplicates. Example: with friends a, b and c, all
            // three are drawn in random order and the loop stops at size 0, giving e.g. "@b @c @a
            // ".
            String randomName = remaining.remove(RandomUtil.randomInt(0, size - 1));
            mentions.append("@").append(randomName).append(" ");
        }
        return mentions.toString();
    }

    public static void setShareTemplate(final String template) {
        shareTemplate = template;
    }

    // Template placeholders: %d mentioned account, %b app name, %c friend mentions
    public void buildShareText() {
        // Until setShareTemplate has been called nothing happens, and shareText keeps its previous
        // value, possibly null.
        if (shareTemplate != null) {
            String atName = getAtName();
            String mentions = "";
            if (friendNames != null) {
                mentions = buildMentions();
            }

            // trim removes the trailing space the mentions leave when %c ends the template; e.g.
            // "%d %c" with account x and friends a and b gives "@x @b @a".
            shareText = shareTemplate
                    .replace("%d", "@" + atName)
                    .replace("%b", context.getString(R.string.app_name))
                    .replace("%c", mentions)
                    .trim();
        }
    }

    protected void fetchFriends() {
        socialService.getFriends(context, new FriendsFetchListener(this), getShareMedia());
    }

    void fetchPlatformInfo() {
        // Skipped once a screen name is known or while not logged in; clearOauth resets
        // screenName, so a later login fetches the profile again.
        if (screenName == null && oauthed) {
            socialService.getPlatformInfo(context, getShareMedia(), new PlatformInfoListener(this));
        }
    }

    public abstract String getDisplayName();

    public abstract SHARE_MEDIA getShareMedia();

    public abstract int getIconRes();

    public String getShareText() {
        return shareText;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getWordLimit() {
        return 10;
    }

    public String getAtName() {
        return context.getString(R.string.app_name);
    }

    public boolean isOauthed() {
        return oauthed;
    }

    public void startOauth() {
        // The result arrives in OauthListener, which calls onOauthSuccess when the login
        // completes.
        socialService.doOauthVerify(context, getShareMedia(), new OauthListener(this));
    }

    public void deleteOauth() {
        // DeleteOauthListener calls clearOauth on success.
        socialService.deleteOauth(context, getShareMedia(), new DeleteOauthListener(this));
    }

    public void notifyListeners() {
        for (ShareListener listener : listeners) {
            listener.onShareSelected(this);
        }
    }

    protected void onOauthSuccess() {
        oauthed = true;
        fetchPlatformInfo();
        // Listeners hear of the login at once and are notified again when PlatformInfoListener has
        // stored the profile.
        notifyListeners();
    }

    protected void clearOauth() {
        oauthed = false;
        screenName = null;
        // Requires friendNames to be non-null, which holds for instances built with the
        // two-argument constructor.
        friendNames.clear();
        notifyListeners();
    }

    public void setShareText(final String shareText) {
        this.shareText = shareText;
    }
}
