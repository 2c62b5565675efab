/*
 * Builds and sends legacy launcher broadcasts that add or remove a home-screen shortcut, and
 * checks a launcher favorites provider for a shortcut with a given title. createOrDelShortCut is
 * the entry point. It accepts only "create" or "del", builds the broadcast through
 * getShortcutIntent, sends it, and then logs the action with the push id on a background thread.
 */
package com.jalbedor.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.jalbedor.adsdk.banner.SMADPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShortCutUtils {

    /**
     * 获取快捷方式的intent
     *
     * @param context
     * @param appName  app名字
     * @param bitmap   intent的图标
     * @param schema   网页或者deeplink
     * @param type     为 "self" 时跳到内部页面，否则直接打开schema。
     * @param adlogkey "del" 时删除快捷方式，否则创建
     * @return
     */
    public static Intent getShortcutIntent(Context context, String appName, Bitmap bitmap,
                                           String schema, String type, String adlogkey) {
        // 对应跳转的意图
        Intent intentTo = null;
        // type must be non-null or this throws. With "self" the shortcut opens the in-app SMADPage
        // with the schema as REDIRECT_URI; any other value views the schema directly as a URI.
        if (type.equals("self")) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.setComponent(new ComponentName(context,
                    SMADPage.class.getName()));
            // The target is started by the launcher rather than from one of this app's activities,
            // so it is flagged to run as its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("has_head", 1);
            i.putExtra("REDIRECT_URI", schema);
            intentTo = i;
        } else {
            intentTo = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
            intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 设置intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentTo);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // Only exactly "del" selects removal. null or any other value, "create" included, installs
        // the shortcut.
        if (adlogkey != null && adlogkey.equals("del")) {
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        } else {
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        }
        return intent;
    }

    public static boolean isExistShortCut(Context context, String title) {

        boolean isInstallShortcut = false;
        final String AUTHORITY_LOWVER = "com.android.launcher.settings";
        final String AUTHORITY_HIGHVER = "com.android.launcher2.settings";
        String uriStr;
        // Before API 8 the older launcher authority is queried, and from API 8 on the launcher2
        // authority is used. Only that one provider is consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            uriStr = "content://" + AUTHORITY_LOWVER + "/favorites?notify=true";
        } else {
            uriStr = "content://" + AUTHORITY_HIGHVER + "/favorites?notify=true";
        }
        Uri CONTENT_URI = Uri.parse(uriStr);
        // The title is bound as a selection argument, so it is matched literally. The query may
        // return a null cursor.
        Cursor c = context.getContentResolver().query(CONTENT_URI,
                new String[]{"title", "iconResource"}, "title=?",
                new String[]{title}, null);

        try {
            // Any row whose title equals the given one counts as existing. A null or empty cursor
            // yields false, and the cursor is closed in every case.
            if (c != null && c.moveToFirst()) {
                isInstallShortcut = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isInstallShortcut;
    }

    /**
     * @param context
     * @param appName
     * @param bitmap
     * @param schema
     * @param type       为 "self" 时跳到内部页面，否则直接打开schema。
     * @param adlogkey   "create" 或 "del"
     * @param pushId
     */
    public static void createOrDelShortCut(final Context context, String appName, Bitmap bitmap,
                                           String schema, String type, final String adlogkey, final String pushId) {
        // A null adlogkey, or any value other than "create" and "del", does nothing: no broadcast
        // is sent and nothing is logged.
        if (adlogkey != null) {
            if (adlogkey.equals("create")
                    || adlogkey.equals("del")) {
                Intent intent = ShortCutUtils.getShortcutIntent(context, appName, bitmap,
                        schema, type, adlogkey);
                context.sendBroadcast(intent);
                // Logging runs off the calling thread after the broadcast is already sent.
                // Failures are printed rather than thrown to the caller.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            // The action becomes "shortcut_create" or "shortcut_del".
                            params.add(new BasicNameValuePair ("action","shortcut_" + adlogkey));
                            params.add(new BasicNameValuePair("pushid", pushId));
                            LogUtils.sendLogWithoutDeviceInfo(context, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

}
