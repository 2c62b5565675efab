/*
 * Shares a clip to WeChat as a web page through the WeChat SDK, with no social-SDK service. The
 * constructor registers the app with WeChat, and shareClip builds a link from the clip id and a
 * DeepShare id, a title from the share template and a 150 by 150 launcher-icon thumbnail, then
 * sends the request. Login and friend fetching are no-ops, and the chosen scene selects timeline
 * or chat.
 */
package com.peldevo.tingguo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.share.deeplink.DeepShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.peldevo.tingguo.ActivityBase;
import com.peldevo.tingguo.R;
import com.peldevo.tingguo.TingClip;
import com.peldevo.tingguo.util.BitmapUtil;
import com.peldevo.tingguo.wxapi.WXEntryActivity;

public class WeChatCircleShare extends ShareMediaBase {
    private IWXAPI api;
    String shareTitle;
    String shareUrl = "http://203.0.113.10/webshare/webshare.php";
    /**
     * Compared against SendMessageToWX.Req.WXSceneTimeline and WXSceneSession in shareClip; any
     * other value leaves req.scene at its default.
     */
    int scene;

    /**
     * Uses the no-arg base constructor, so socialService and friendNames stay null and no platform
     * info is requested. No login is needed, hence oauthed is true.
     */
    public WeChatCircleShare(final Context context, final int scene) {
        this.scene = scene;
        this.context = context;
        api = WXAPIFactory.createWXAPI(this.context, WXEntryActivity.appId);
        // registerApp uses the same appId as the API instance created just above.
        api.registerApp(WXEntryActivity.appId);
        oauthed = true;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    @Override
    protected void fetchFriends() {

    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_weixincircle;
    }

    @Override
    public void startOauth() {

    }

    public void shareClip(final TingClip clip) {
        if (clip == null) {
            ActivityBase.instance.showToastText(R.string.share_weixin_alert);
        } else {
            // Built first so that shareTitle holds the current template text; with no template
            // set, the title keeps the earlier shareText.
            buildShareText();
            // Example: clip id 42 gives shareUrl followed by "?itemid=42&dsver=2", and the
            // DeepShare id is then appended as deepshare_id.
            String myurl = shareUrl + "?itemid=" + clip.id + "&dsver=2";

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = myurl + "&deepshare_id="
                    + DeepShareHelper.getShareId();

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            Bitmap icon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.ic_launcher_large);
            // The thumbnail is a 150 by 150 scaled copy of the large launcher icon, encoded to
            // bytes by BitmapUtil.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, 150, 150, true);
            icon.recycle();
            msg.thumbData = BitmapUtil.bitmapToBytes(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the type followed by the current time in milliseconds, so
            // requests sent in different milliseconds get distinct ids.
            req.transaction = createTransaction("webpage");
            req.message = msg;

            if (scene == SendMessageToWX.Req.WXSceneTimeline) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else if (scene == SendMessageToWX.Req.WXSceneSession) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            api.sendReq(req);
        }
    }

    private String createTransaction(final String type) {
        // A null type yields the millisecond time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type
                + System.currentTimeMillis());
    }

    @Override
    public int getWordLimit() {
        return 30;
    }

    @Override
    public void buildShareText() {
        // shareTitle is then set to the finished shareText, so title and text are the same string.
        super.buildShareText();
        shareText.indexOf('|');
        shareTitle = shareText;
    }

}
