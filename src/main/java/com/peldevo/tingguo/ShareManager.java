/*
 * Singleton that coordinates social sharing. init builds the social service and four share
 * targets, share fills a WeChat template and sends a clip, and showShareDialog opens an editor for
 * the Sina and QQ targets. The dialog widgets and the two maps that link targets and checkboxes
 * are package fields that the listener classes read and reset, so they exist only between
 * showShareDialog and dismissal. Edits flow through updateCharCount into the current target and
 * the counter. Send results return through onComplete, which shows a toast and credits the
 * target's word limit. init must run before share, the dialog or the callbacks, since they use
 * activity and the targets.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.peldevo.tingguo.share.QQShare;
import com.peldevo.tingguo.share.ShareMediaBase;
import com.peldevo.tingguo.share.SinaWeibo;
import com.peldevo.tingguo.share.WeChatCircleShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ShareManager implements SocializeListeners.SnsPostListener, ShareListener {
    /**
     * Created lazily by getInstance with no synchronization.
     */
    private static ShareManager instance = null;

    /**
     * Set by init; used for resources, inflation, toasts and as the context for direct shares.
     */
    Activity activity;
    UMSocialService socialService;
    // 朋友圈
    WeChatCircleShare circleShare;
    // 微信
    WeChatCircleShare friendShare;

    SinaWeibo sinaShare;
    QQShare qqShare;

    /**
     * Two-way maps between targets and checkboxes, created by showShareDialog and set to null by
     * the close button or dismissDialog.
     */
    HashMap<ShareMediaBase, CheckBox> shareToCheckBox;
    HashMap<CheckBox, ShareMediaBase> checkBoxToShare;
    /**
     * Filled by init in the order Sina, QQ, circle, friend; findShare and notifyAllShares walk it.
     */
    private ArrayList<ShareMediaBase> shareList;

    private ShareManager() {
        shareList = new ArrayList<ShareMediaBase>();
    }

    public static ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    /**
     * Before init the list is empty, so this does nothing.
     */
    public void notifyAllShares() {
        for (ShareMediaBase share : shareList) {
            share.notifyListeners();
        }
    }

    /**
     * Linear search by media type; a null result is logged and ignored by onComplete.
     */
    public ShareMediaBase findShare(SHARE_MEDIA media) {
        for (ShareMediaBase share : shareList) {
            if (share.getShareMedia() == media)
                return share;
        }
        return null;
    }

    /**
     * Both WeChat targets use the same class and differ only in the scene passed: timeline for
     * circleShare, session for friendShare.
     */
    public void init(Activity activity) {

        this.activity = activity;

        socialService = UMServiceFactory.getUMSocialService("tingo",
                RequestType.SOCIAL);
        // Registers single-sign-on handlers for Sina and Tencent Weibo on the service config.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        SocializeConfig config = socialService.getConfig();
        // Turns off the library's own toasts, so the only result toast is the custom one from
        // onComplete.
        config.closeToast();
        socialService.setConfig(config);
        // One image is set on the service for all of its shares.
        UMImage umImage = new UMImage(this.activity, R.drawable.weibo_share);
        socialService.setShareImage(umImage);
        circleShare = new WeChatCircleShare(this.activity, SendMessageToWX.Req.WXSceneTimeline);
        friendShare = new WeChatCircleShare(this.activity, SendMessageToWX.Req.WXSceneSession);

        sinaShare = new SinaWeibo(this.activity, socialService);
        qqShare = new QQShare(this.activity, socialService);

        shareList.add(sinaShare);
        shareList.add(qqShare);
        shareList.add(circleShare);
        shareList.add(friendShare);

        // Registers with the static listener list in ShareMediaBase so onShareSelected can be
        // called back.
        ShareMediaBase.addListener(this);

    }

    /**
     * Returns silently when there is no network. Every areaId shares to WeChat, so each takes the
     * WeChat template array.
     */
    public void share(int areaId, TingClip clip, boolean toCircle) {
        if (!ActivityBase.instance.checkNetworkAvailable()) {
            return;
        }

        int shareId = -1;

        switch (areaId) {
            case 1:
            case 2:
            default:
                shareId = R.array.weixincicleshare;
                break;
        }

        // Without a clip, the fixed default text is used and the clip is fetched by the default
        // id.
        String shareContent = defaultShareText;
        int clipId = defaultClipId;
        // With name "A" and desc "B" the text becomes "A--B,"; with an empty name it becomes the
        // default text plus "--B,"; with both empty it becomes the default text plus ",".
        if (clip != null) {
            clipId = clip.id;
            if (!TextUtils.isEmpty(clip.name))
                shareContent = clip.name;
            if (!TextUtils.isEmpty(clip.desc))
                shareContent = shareContent + "--" + clip.desc;
            shareContent += ",";
        } else {
            clip = TingClip.get(clipId);
        }
        // setShareText puts this text into a random template, stores the result as the shared
        // template and clears currentShare.
        getInstance().setShareText(shareId, shareContent);
        // toCircle picks the timeline target; otherwise the session target sends.
        if (toCircle) {
            circleShare.shareClip(clip);
        } else {
            friendShare.shareClip(clip);
        }
    }

    /**
     * On success this credits the circle share's word limit. On failure it logs the message and
     * the status code. Either way the result toast shows.
     */
    public void showShareResult(boolean result, int statusCode) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toast_share_result, null,
                false);

        View layoutShareResult = layout.findViewById(R.id.layoutShareResult);
        ImageView imgShareResult = (ImageView) layout
                .findViewById(R.id.imgShareResult);

        if (result) {
            // This path reports only for the circle target: its icon on success and its name in
            // the failure text.
            layoutShareResult.setBackgroundResource(circleShare.getIconRes());
            imgShareResult.setImageResource(R.drawable.success);

            // Credits the word limit only after a success.
            GuoheManager.getInstance().addGuoheDelta(circleShare.getWordLimit(), true);
        } else {
            imgShareResult.setImageResource(R.drawable.fail);

            String text = String.format(activity.getString(R.string.shares_faweibo_fail),
                    activity.getString(R.string.share_weixincricle));
            Log.d("ShareManager", text + "[" + statusCode + "]");
        }
        ((ActivityBase) activity).showDedicateToast(layout);
    }


    /**
     * Same teardown as the close button, but only while the dialog is showing; a dialog closed by
     * an outside touch is still non-null and keeps its maps.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            shareToCheckBox.clear();
            shareToCheckBox = null;
            checkBoxToShare.clear();
            checkBoxToShare = null;
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showShareDialog() {
        // 初始化数据
        shareToCheckBox = new HashMap<ShareMediaBase, CheckBox>();
        // The maps must exist before the loop below fills them and before updateSendButton reads
        // them.
        checkBoxToShare = new HashMap<CheckBox, ShareMediaBase>();
        // 创建对话框
        dialog = new AlertDialog.Builder(activity).create();
        View view = activity.getLayoutInflater().inflate(R.layout.shareto, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The lookups below go through dialog.findViewById, which searches the window content set
        // here.
        dialog.getWindow().setContentView(R.layout.shareto);

        // 关闭按钮
        Button closeBtn = (Button) dialog.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(new CloseClickListener(this));
        // 发送按钮
        sendButton = (Button) dialog.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(new SendClickListener(this));

        // These widgets must be found before the selection loop, because selectShare writes to
        // editText, charCountView and sendButton.
        charCountView = (TextView) dialog.findViewById(R.id.textNum);
        editText = (EditText) dialog.findViewById(R.id.editTextContent);
        editText.addTextChangedListener(new CharCountWatcher(this));
        charCountView.setOnClickListener(new ClearClickListener(this));

        // 绘制QQ微博
        CheckBox toQQ = (CheckBox) dialog.findViewById(R.id.cbSendtoQQ);
        // Only QQ and Sina appear in the dialog; the WeChat targets are sent through share()
        // instead.
        shareToCheckBox.put(qqShare, toQQ);
        checkBoxToShare.put(toQQ, qqShare);
        // CheckBox 控制是否发送
        // 绘制新浪微博
        CheckBox toSina = (CheckBox) dialog.findViewById(R.id.cbSendtoSina);
        shareToCheckBox.put(sinaShare, toSina);
        checkBoxToShare.put(toSina, sinaShare);

        // 绘制可以授权的微博
        currentShare = null;

        // HashMap iteration order is not defined, so which authorized target becomes current first
        // is not fixed. Each target builds its text first, so selectShare can load it into the
        // editor.
        for (ShareMediaBase share : shareToCheckBox.keySet()) {
            share.buildShareText();
            CheckBox toSharebtn = shareToCheckBox.get(share);
            // If both targets are authorized, both boxes are checked and the first one iterated is
            // selected; if neither is, both stay unchecked and Sina is selected below.
            if (share.isOauthed()) {
                if (currentShare == null) {
                    currentShare = share;
                    selectShare(currentShare);
                }
                toSharebtn.setChecked(true);

            } else {
                toSharebtn.setChecked(false);
            }
            toSharebtn.setOnClickListener(new ShareItemClickListener(this, share, toSharebtn));
        }

        if (currentShare == null) {
            currentShare = sinaShare;
            selectShare(currentShare);
        }
        // Sets send visibility from the text that was loaded and from the boxes that are checked.
        updateSendButton();
    }


    /**
     * Null whenever no dialog is open; updateSendButton checks it before it touches any widget.
     */
    AlertDialog dialog;
    private Button sendButton;
    EditText editText;
    TextView charCountView;
    /**
     * Target whose text the editor shows and writes back to; setShareText clears it and
     * selectShare sets it.
     */
    ShareMediaBase currentShare;
    /**
     * Fallback text and clip id that share uses when it gets no clip.
     */
    private String defaultShareText = "谈话和脱口秀";
    private int defaultClipId = 110473;

    /**
     * Result callback for a direct share. The target is found by media type, and status 200 counts
     * as success. On success the toast shows first, then the target's word limit is credited; any
     * other status logs the localized failure text with the code.
     */
    @Override
    public void onComplete(SHARE_MEDIA media, int status,
                           SocializeEntity entity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_share_result, null,
                false);
        ImageView imgShareResult = (ImageView) layout
                .findViewById(R.id.imgShareResult);

        ShareMediaBase share = findShare(media);
        if (share == null) {
            Log.e("ShareManager", "UnRecognized ShareMedia: " + media);
            return;
        }
        if (status != 200) {
            imgShareResult.setImageResource(R.drawable.fail);
            String text = String.format(activity.getString(R.string.shares_faweibo_fail),
                    share.getDisplayName());
            Log.d("ShareManager", text + "[" + status + "]");

            ((ActivityBase) activity).showDedicateToast(layout);
        } else {

            layout.findViewById(R.id.layoutShareResult)
                    .setBackgroundResource(share.getIconRes());
            imgShareResult.setImageResource(R.drawable.success);

            ((ActivityBase) activity).showDedicateToast(layout);
            GuoheManager.getInstance().addGuoheDelta(share.getWordLimit(), true);
        }
    }

    /**
     * Required by the listener interface; the start of a share needs no action.
     */
    @Override
    public void onStart() {

    }

    /**
     * 设置分享的文本内容
     */
    public void setShareText(int templateArrayId, String shareText) {
        currentShare = null;
        String[] templates = activity.getResources().getStringArray(
                templateArrayId);
        // Picks a random starting template; for example, with four templates loc is 0 to 3.
        Random r = new Random();
        int loc = r.nextInt(templates.length);
        String shareString = "";
        // With no text, the scan starts at the random index and wraps around. It stops at the
        // first template that has no %a or can take the playing clip's name. For example, with
        // three templates starting at 2, it tries 2, 0, 1.
        if (TextUtils.isEmpty(shareText)) {
            do {
                String template = templates[loc];
                if (template.contains("%a")) {
                    TingClip clip = PlayerService.currentClip;
                    if (clip != null) {
                        shareString = template.replace("%a", clip.name);
                        break;
                    }
                } else {
                    shareString = template;
                    break;
                }
                loc++;
                loc = loc % templates.length;
            } while (true);
        } else {
            // With text given, the random template is used as it is, with any %a replaced by the
            // text.
            String template = templates[loc];
            shareString = template.replace("%a", shareText);
        }
        ShareMediaBase.setShareTemplate(shareString);
    }

    /**
     * 选择分享目标
     */
    final void selectShare(ShareMediaBase selectShare) {
        // Needs an open dialog, since the title view is looked up on it.
        currentShare = selectShare;
        // Loads the target's text into the editor, or copies the editor's text into the target if
        // the target's text is empty.
        updateCharCount(selectShare.getShareText());
        TextView titleView = (TextView) dialog.findViewById(R.id.shareto_title);
        titleView.setText(selectShare.getDisplayName());
    }

    /**
     * 更新文本框数据
     */
    void updateCharCount(String text) {
        // Empty text means the editor's content is read back into currentShare, so a target must
        // be current when this runs.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        } else {
            text = editText.getText().toString();
            currentShare.setShareText(text);
        }
        // The counter shows the distance from 140 in both directions: 130 characters show "10",
        // and 150 characters show "10" in red. Under 140 the colour goes back to black.
        int length = text.length();
        int remain = 0;
        // Exactly 140 characters takes the else branch, so the counter shows 0 in red.
        if (length < 140) {
            remain = 140 - length;
            charCountView.setTextColor(Color.BLACK);
            // Re-enables the button under the limit. Nothing here disables it at 140 or more;
            // SendClickListener rejects such text instead.
            if (!sendButton.isEnabled()) {
                sendButton.setEnabled(true);
            }
        } else {
            remain = length - 140;
            charCountView.setTextColor(Color.RED);
        }
        charCountView.setText(String.valueOf(remain));
        updateSendButton();

    }

    /**
     * 根据编辑框是否为空以及选择了分享媒体的数目，决定发送按钮是否要显示
     */
    final void updateSendButton() {
        // With no dialog this does nothing, so the maps and widgets are touched only while the
        // dialog exists.
        if (dialog != null) {
            boolean shareTo = false;
            if (!TextUtils.isEmpty(editText.getText())) {
                for (CheckBox cb : checkBoxToShare.keySet()) {
                    if (cb.isChecked()) {
                        shareTo = true;
                        break;
                    }
                }
                if (shareTo) {
                    sendButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Reached when the editor is empty or no box is checked; the button keeps its place in
            // the layout but is hidden.
            sendButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShareSelected(ShareMediaBase selectShare) {
        // While the dialog shows, this makes the target current and sets its checkbox to match
        // whether it is authorized.
        if (dialog != null && dialog.isShowing()) {
            selectShare(selectShare);
            if (selectShare.isOauthed()) {
                shareToCheckBox.get(selectShare).setChecked(true);
            }else{
                shareToCheckBox.get(selectShare).setChecked(false);
            }
            updateSendButton();
        }
    }
}
