/*
 * Saves a download task's fields one by one through NotificationUtils setters. It also returns
 * fresh SDownloadInfo objects and exposes a clearing entry point.
 */
package com.jalbedor.adsdk;

import android.content.Context;

import com.jalbedor.adsdk.notification.NotificationUtils;

public class SDownloadUtility {

    public SDownloadInfo getSDownloadInfo(Context context) {
        return new SDownloadInfo();
    }

    /**
     * Writes each field in a fixed order. An exception from any save, including one caused by a
     * null info, is swallowed and stops the remaining saves. Fields written before the failure
     * keep their new values, and later ones keep whatever was stored before.
     */
    public static void saveSDownloadInfo(Context context, SDownloadInfo info) {
        try {

            NotificationUtils.saveDownloadURL(info.sdUrl, context);
            NotificationUtils.saveDownloadingSize(info.downloadingSize, context);
            NotificationUtils.saveDownloadingTotal(info.totalSize, context);
            NotificationUtils.saveDownloadFileName(info.sdfileName, context);
            NotificationUtils.saveDownloadPkgName(info.pkgName, context);

            NotificationUtils.saveDownloadTitleBefore(info.sdTitleBefore, context);
            NotificationUtils.saveDownloadIcon(info.iconUrl, context);

            NotificationUtils.saveDownloadTitleAfter(info.sdTitleAfter, context);
            NotificationUtils.saveDownloadDescription(info.description, context);

            NotificationUtils.saveDownloadIsSilent(info.isSilentInstall, context);
            NotificationUtils.saveDownloadIsShake(info.isShake, context);

            NotificationUtils.saveSdownloadPushId(info.pushId, context);
            NotificationUtils.saveDownloadStartTime(info.taskStartTime, context);
        } catch (Exception e) {

        }
    }

    public static void clearDownloadInfo(Context context, boolean needStop) {
    }
}
