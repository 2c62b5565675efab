/*
 * Builds TingClip lists for the list screens from the app's SQLite database. getClips maps four
 * fixed keys to the downloaded, collected, shared and history tables, and maps key "0" to clips
 * parsed from a stored JSON document. getClipsByKey sends any other key down the JSON path. The
 * table-backed lists read clip ids and resolve each one through TingClip.get.
 * getNextDownloadedClip walks forward from a given clip, and getUnfinishedDownloads gathers
 * pending downloads and sets TingClip.sMaxDownloadId.
 */
package com.peldevo.tingguo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的数据源，很多列表的显示都来自于这里。
 */
public class TingListManager {

    private static TingListManager instance;

    private TingListManager() {

    }

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls still
     * create only one.
     */
    public static synchronized TingListManager getInstance() {
        if (instance == null) {
            instance = new TingListManager();
        }
        return instance;
    }

    /**
     * Keys are compared ignoring case, and a null key throws NullPointerException. An unrecognised
     * key returns null, whereas the table-backed lists come back empty rather than null. Key "0"
     * uses the app name string as its tag name.
     */
    public List<TingClip> getClips(String key) {
        if (key.equalsIgnoreCase("moo_downLoaded")) {
            return getDownloadedClips();
        }
        if (key.equalsIgnoreCase("moo_collected")) {
            return getClipsFromTable("collected");
        }
        if (key.equalsIgnoreCase("moo_shared")) {
            return getClipsFromTable("shared");
        }
        if (key.equalsIgnoreCase("moo_history")) {
            return getHistoryClips();
        }
        if (key.equalsIgnoreCase("0")) {
            return getClipsByKey(key, ActivityBase.instance.getString(R.string.app_name));
        }
        return null;
    }

    /**
     * Returns null when the key is unknown or its list is empty, and the first clip otherwise.
     */
    public TingClip getFirstClip(String key) {
        List<TingClip> clips = getClips(key);

        if (clips == null || clips.isEmpty()) {
            return null;
        }

        return getClips(key).get(0);
    }

    /**
     * The four fixed keys go through getClips. Every other key, "0" included, is looked up in
     * jsonfiles and parsed with the given tagName.
     */
    public List<TingClip> getClipsByKey(String key, String tagName) {
        if (key.equalsIgnoreCase("moo_downLoaded") || key.equalsIgnoreCase("moo_collected") || key.equalsIgnoreCase("moo_history") || key.equalsIgnoreCase("moo_shared")) {
            return getClips(key);
        }
        else {
            return loadJsonClips(key, tagName);
        }
    }

    /**
     * Except for history, the list is first regrouped with groupByFolder, so it can hold
     * non-TingClip entries, which the loop skips. The search returns the first clip after the
     * given one whose download finished, or null if there is none. If the clip is absent, indexOf
     * gives -1 and the search starts at index 0.
     */
    public TingClip getNextDownloadedClip(String key, String tagName, TingClip clip) {
        List clips = getClipsByKey(key, tagName);
        if (!key.equalsIgnoreCase("moo_history")) {
            clips = TingListFragment.groupByFolder(clips);
        }

        int index = clips.indexOf(clip);

        // 读取下一个已下载成功的歌曲
        for (int i=index+1; i<clips.size(); i++) {
            if (clips.get(i) instanceof TingClip) {
                TingClip nextClip = (TingClip) clips.get(i);

                // 下一个下载成功的文件
                if (nextClip.downloadStatus == TingClip.STATUS_SUCCESS) {
                    Log.d("TingListManager", "getNextTingClip(): " + nextClip.name);
                    return nextClip;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no jsonfiles row has this key or its content is empty; otherwise it
     * returns the parsed clips.
     */
    private List<TingClip> loadJsonClips(String key, String tagName) {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();

        String content = "";

        String selection = "key = ?";
        String[] selectionArgs = new String[] { key };
        Cursor c = db.query("jsonfiles", null, selection, selectionArgs, null, null, null);
        // Only the first matching row's content is used.
        if (c.moveToFirst()) {
            content = c.getString(c.getColumnIndex("content"));
        }
        c.close();

        List<TingClip> list = null;
        if (!TextUtils.isEmpty(content)) {
            list = TingClip.parse(content, key, tagName);
        }

        return list;
    }

    /**
     * Resolves each row's id with TingClip.get, in the order the query returns the rows.
     */
    public List<TingClip> getClipsFromTable(String tableName) {
        List<TingClip> list = new ArrayList<TingClip>();

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        // When the table has no rows, the cursor is closed and an empty list is returned.
        if (c.getCount() == 0) {
            c.close();
            return list;
        }
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            list.add(TingClip.get(id));
        }
        c.close();

        return list;
    }

    /**
     * Lists history clips with the most recently played first, copying each row's cur_duration
     * onto its clip.
     */
    public List<TingClip> getHistoryClips() {
        List<TingClip> list = new ArrayList<TingClip>();

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        // 按播放时间倒序排
        String orderBy = "current_time_millis DESC";
        Cursor c = db.query("history", null, null, null, null, null, orderBy);
        if (c.getCount() == 0) {
            c.close();
            return list;
        }
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            TingClip tingClip = TingClip.get(id);
            tingClip.setCurDuration(c.getInt(c.getColumnIndex("cur_duration")));
            Log.d("Alex", "TingClip: " + tingClip.name + "; curDura: " + tingClip.curDuration);
            list.add(tingClip);
        }
        c.close();
        return list;
    }

    /**
     * Lists only the rows whose download_status equals STATUS_SUCCESS, passed as a string
     * selection argument.
     */
    public List<TingClip> getDownloadedClips() {
        List<TingClip> list = new ArrayList<TingClip>();

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        String selection = "download_status = ?";
        String[] selectionArgs = new String[] { String.valueOf(TingClip.STATUS_SUCCESS) };
        Cursor c = db.query("downloaded", null, selection, selectionArgs, null, null, null);
        if (c.getCount() == 0) {
            c.close();
            return list;
        }
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            list.add(TingClip.get(id));
        }
        c.close();

        return list;
    }

    /**
     * Collects clips that are downloading, waiting or preparing, in ascending download_id order.
     * When none are pending, every row's download_id is reset to 0. Otherwise, a clip with a
     * negative downloadId gets initDownload and is left out of the result. sMaxDownloadId is taken
     * from the clip of the last row, which in this order has the largest download_id.
     */
    public List<TingClip> getUnfinishedDownloads() {
        List<TingClip> list = new ArrayList<TingClip>();
        TingClip maxDownloadIdClip = null;

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        String selection = "download_status = ? or download_status = ? or download_status = ?";
        String[] selectionArgs = new String[] { String.valueOf(TingClip.STATUS_DOWNLOADING), String.valueOf(TingClip.STATUS_WAITING), String.valueOf(TingClip.STATUS_PREPARE) };
        // 按下载 Id 正序排
        String orderBy = "download_id ASC";
        Cursor c = db.query("downloaded", null, selection, selectionArgs, null, null, orderBy);
        if (c.getCount() == 0) {
            // With nothing pending, numbering restarts: every row in downloaded gets download_id
            // 0.
            ContentValues cv = new ContentValues();
            cv.put("download_id", 0);
            db.update("downloaded", cv, null, null);
        } else {
            // Positions the cursor before the first row, so moveToNext begins with row 0.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                maxDownloadIdClip = TingClip.get(id);

                // Ids that TingClip.get cannot resolve are skipped. If the last row is one of
                // these, the variable is null and sMaxDownloadId is left unchanged below.
                if (maxDownloadIdClip == null) {
                    continue;
                }

                if (maxDownloadIdClip.downloadId < 0) {
                    maxDownloadIdClip.initDownload();
                } else {
                    list.add(maxDownloadIdClip);
                }
            }

            // 初始化静态变量 sMaxDownloadId
            if (maxDownloadIdClip != null) {
                // For example, clips with downloadId 3, 5 and 9 in that order leave sMaxDownloadId
                // at 9.
                TingClip.sMaxDownloadId = maxDownloadIdClip.downloadId;
            }
        }
        c.close();

        return list;
    }


}
