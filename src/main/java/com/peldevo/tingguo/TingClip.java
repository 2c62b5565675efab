/*
 * TingClip models one catalogue entry, a playable clip (type 0) or a folder (type 1), and keeps
 * one shared instance per id in a static cache guarded by locker. Instances come from three paths:
 * get loads the "ting" row and then copies in state from the visibility, downloaded, collected,
 * newcount and history tables; parse builds a list from Gson JSON; fromDeepShare builds one clip
 * from a JSONObject. Catalogue and visibility rows are written later by SaveQueueThread, while the
 * download, history, collect, share and new-count tables are written at once on the caller's
 * thread. Callers should go through these factories so that every holder of an id shares, and
 * mutates, the same object.
 */
package com.peldevo.tingguo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.peldevo.tingguo.util.FileUtils;
import com.peldevo.tingguo.util.NetworkUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class TingClip {
    /**
     * Download status codes, stored in the download_status column of the downloaded table and held
     * in downloadStatus.
     */
    public static final int STATUS_NOEXIST = -1;
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_WAITING = 4;
    public static final int STATUS_PREPARE = 5;

    /**
     * Key for the cache and for every table queried here; hashCode returns it unchanged.
     */
    public int id;

    int type; // 1: folder; 0: detail
    int tplcnt;
    int newcnt; // this is from new count database
    /**
     * File name under the app's external download directory, set by initDownload from cont_url or
     * read from the downloaded table; while it is null, getFile returns null and clearDownloadFile
     * does nothing.
     */
    String discPath;
    /**
     * Stays STATUS_NOEXIST until a "downloaded" row is bound.
     */
    int downloadStatus = STATUS_NOEXIST;
    long downloadId = -1;

    /**
     * Bytes downloaded so far; getFile sets it to the full file length when fsz is still unknown.
     */
    long byteSofar;
    /**
     * Both folder fields default to empty, are set by parse from its arguments, and are stored in
     * the ting table.
     */
    String folderName = "";
    String folderJsonKey = "";
    String name;
    String desc;
    /**
     * Stays -1 until JSON or the ting row sets it; getBitRate divides by it.
     */
    double dur = -1;
    int escl;
    int esclt;
    String cont_url;
    String icon_url;
    long fsz;

    /**
     * Mirrors whether a collected row exists; the binders only ever set it true, and
     * changeCollectDB toggles it.
     */
    boolean isCollected;
    /**
     * Defaults to 1, is written to the visibility table by SaveQueueThread and is replaced by the
     * stored value in bindVisiDB.
     */
    int visi = 1;

    int errorCode;
    /**
     * Playback position read from the history table; setCurDuration changes only this field, while
     * saveHistoryDB and updateHistoryDB take their value as a parameter.
     */
    int curDuration = 0;

    /**
     * Counter behind saveNewDownload, raised under the TingClip.class lock; it starts at 0, so the
     * first id handed out is 1 unless other code raises it first.
     */
    public static long sMaxDownloadId = 0;
    /**
     * Guards additions to sTingClips; get and getExist read the cache without taking it.
     */
    private static Object locker = new Object();
    /**
     * Process-wide cache holding one instance per id; nothing in this class removes entries.
     */
    private static SparseArray<TingClip> sTingClips = new SparseArray<TingClip>();
    private static final String TAG = TingClip.class.getSimpleName();

    /**
     * These keys serve both as column names and as the JSON field names that fromDeepShare reads.
     */
    final static String KEY_ICON_URL = "icon_url";
    final static String KEY_ID = "id";
    final static String KEY_NAME = "name";
    final static String KEY_TYPE = "type";
    final static String KEY_TPLCNT = "tplcnt";
    final static String KEY_NEWCNT = "newcnt";

    public final static String KEY_PLAY_HISTORY_TIME = "current_time_millis";
    public final static String KEY_PLAY_HISTORY_CUR_DURATION = "cur_duration";

    final static String KEY_DISK_PATH = "disk_path";

    final static String KEY_IS_VISIBLE = "isvisible";
    final static String KEY_IS_SHARED_SEND = "issharedsend";
    final static String KEY_SHARED_COUNT = "sharedcount";
    final static String KEY_CONT_URL = "cont_url";
    final static String KEY_MY_JSON_KEY = "my_json_key";
    final static String KEY_FOLDER_JSON_KEY = "folder_json_key";
    final static String KEY_FOLDER_NAME = "folder_name";
    final static String KEY_DUR = "dur";
    final static String KEY_DES = "desc";
    final static String KEY_DOWNLOAD_ID = "download_id";
    final static String KEY_DOWNLOAD_STATUS = "download_status";
    final static String KEY_FSZ = "fsz";

    static final int TYPE_DETAIL = 0;
    static final int TYPE_FOLDER = 1;

    /**
     * Largest number of history rows kept; saveHistoryDB trims one row each time a new id is
     * added.
     */
    static final int HISTORY_LIMIT = 200;

    /**
     * Returns the cached instance, or loads the ting row and binds visibility, download, collect,
     * new-count and history state before publishing it. Binding runs outside the lock, so two
     * threads can both load the same id; the second check below keeps whichever was published
     * first. Returns null when the ting table holds no single row for the id.
     */
    public static TingClip get(int id) {
        TingClip tingClip = sTingClips.get(id);
        if (tingClip == null) {
            tingClip = TingClip.fromDB(id);
            if (tingClip == null) {
                return null;
            } else {
                // All binding finishes before the append below, so another thread never finds a
                // half-bound instance in the cache.
                tingClip.bindVisiDB();
                tingClip.bindDownloadDB();
                tingClip.bindCollectDB();
                tingClip.bindNewDB();
                tingClip.bindHistoryDB();
                synchronized (locker) {
                    // Another thread may have cached this id meanwhile; its instance stays the one.
                    if (sTingClips.get(id) != null) {
                        return sTingClips.get(id);
                    }
                    sTingClips.append(id, tingClip);
                }
            }
        }
        return tingClip;
    }

    /**
     * Looks up the catalogue row by exact cont_url; both zero and several matches return null, and
     * one match goes through get so the cached instance is reused or built.
     */
    public static TingClip getByUrl(String url) {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("ting", null, "cont_url = ?",
                new String[] { url }, null, null, null);
        if (cursor.getCount() != 1) {
            Log.d(TAG, "No record for the url of " + url);
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        int clipId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        cursor.close();
        return get(clipId);
    }

    /**
     * Resolves discPath under the external download directory and returns null when there is no
     * path or no file. As a side effect, when fsz is 0 or less it takes both fsz and byteSofar
     * from the file, so a 3145728-byte file sets both to 3145728.
     */
    public File getFile(Context context) {
        if (discPath == null) {
            return null;
        }
        File f = new File(context.getExternalFilesDir(FileUtils.DOWNLOAD_DIR), discPath);
        if (!f.exists()) {
            return null;
        } else if (fsz <= 0) {
            fsz = f.length();
            byteSofar = fsz;
        }
        return f;
    }

    /**
     * Maps the URL to a file name with the same NetworkUtils.urlToFileName call that initDownload
     * uses, so a URL finds the disk_path stored for it. If several rows match, the first is used;
     * a miss is logged and sent as an "errorpath" analytics event carrying the URL and file name.
     */
    public static TingClip getByDiskPath(String url_str) {
        String file_name = NetworkUtils.urlToFileName(url_str);
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("downloaded", null,
                TingClip.KEY_DISK_PATH + " = ?", new String[] { file_name }, null, null, null);

        if (cursor.getCount() < 1) {
            MobclickAgent.onEvent(App.instance, "errorpath", url_str + "||" + file_name);
            Log.d(TAG, "No record for the disk_path of " + file_name);
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        int clipId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        cursor.close();
        return get(clipId);
    }

    /**
     * Cache lookup only, with no database access; returns null for an id that has not been loaded
     * yet.
     */
    public static TingClip getExist(int id) {
        return sTingClips.get(id);
    }

    /**
     * Every value is read as a string and then parsed. id, name, type, desc and cont_url are
     * required, fsz and dur are required only for clips, and folder_name falls back to the app
     * name. Any parse failure returns null before the cache or the database is touched.
     */
    public static TingClip fromDeepShare(JSONObject data, Context context) {
        if (data.length() == 0) {
            return null;
        }
        int id = 0;
        try {
            // For example, "42" gives id 42, while "abc" or a missing key returns null.
            id = Integer.parseInt(data.getString(KEY_ID));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        TingClip tingClip = new TingClip();
        tingClip.id = id;
        try {
            String name = data.getString(TingClip.KEY_NAME);
            int type = Integer.parseInt(data.getString(KEY_TYPE));
            String des = data.getString(TingClip.KEY_DES);
            String cont_url = data.getString(TingClip.KEY_CONT_URL);
            tingClip.desc = des;
            tingClip.name = name;
            tingClip.type = type;
            tingClip.cont_url = cont_url;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // A clip with "fsz":"2048000" and "dur":"128.5" gets fsz 2048000 and dur 128.5; a folder
        // skips both fields, so dur stays -1.
        if (tingClip.type == TingClip.TYPE_DETAIL) {
            try {
                long fsz = Long.parseLong(data.getString(TingClip.KEY_FSZ));
                double dur = Double.parseDouble(data.getString(TingClip.KEY_DUR));
                tingClip.fsz = fsz;
                tingClip.dur = dur;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            tingClip.folderName = data.getString(KEY_FOLDER_NAME);
        } catch (JSONException e) {
            tingClip.folderName = context.getString(R.string.app_name);
        }

        // get can load the id from the database and bind its stored state; if found, that instance
        // absorbs the new values below.
        TingClip cachedClip = get(id);
        if (cachedClip == null) {
            synchronized (locker) {
                // The new clip becomes the cached instance, queued for its ting and visibility
                // write, and records a shared row with the send flag 0.
                sTingClips.append(id, tingClip);
            }
            SaveQueueThread.getInstance().enqueue(tingClip);
            tingClip.saveSharedDB(false);

            cachedClip = tingClip;

        } else {
            // Updating in place keeps the cached object, and its download, collect and history
            // fields, for everyone who already holds it.
            cachedClip.copyFrom(tingClip);
            SaveQueueThread.getInstance().enqueue(cachedClip);
            cachedClip.saveSharedDB(false);
        }
        return cachedClip;
    }

    /**
     * Gson fills each TingClip from the JSON list by field name, and each clip then takes the
     * caller's folder key and name. New ids are cached, queued for saving and bound; cached ids
     * that compare equal are reused unchanged; cached ids that differ are updated in place and
     * queued again. The loop holds locker, so its checks and appends cannot interleave with the
     * publish step in get.
     */
    public static ArrayList<TingClip> parse(String json, String folderJsonKey, String folderName) {
        Type type = new ClipListTypeToken().getType();
        Gson gson = new Gson();
        List<TingClip> data = gson.fromJson(json, type);

        ArrayList<TingClip> parsedList = new ArrayList<TingClip>();

        ArrayList<TingClip> listTobind = new ArrayList<TingClip>();

        synchronized (locker) {
            for (TingClip tingClip : data) {
                TingClip cachedClip = sTingClips.get(tingClip.id);

                // These are set before the equals check, so a different folder name alone counts
                // as a change and leads to copyFrom and a new save.
                tingClip.folderJsonKey = folderJsonKey;
                tingClip.folderName = folderName;

                if (cachedClip == null) {
                    SaveQueueThread.getInstance().enqueue(tingClip);
                    sTingClips.append(tingClip.id, tingClip);
                    listTobind.add(tingClip);

                    parsedList.add(tingClip);
                    continue;
                }

                // equals ignores case in text, so a cached "Morning News" and an incoming "morning
                // news" count as equal and the cached spelling is kept.
                if (cachedClip.equals(tingClip)) {
                    parsedList.add(cachedClip);
                    continue;
                }

                cachedClip.copyFrom(tingClip);

                parsedList.add(cachedClip);

                SaveQueueThread.getInstance().enqueue(cachedClip);
            }
        }

        // Runs after the lock is released and only on new clips, filling download, collect and
        // new-count state in three batch queries; visi and curDuration keep their defaults of 1
        // and 0.
        bindDb(listTobind);

        return parsedList;
    }

    /**
     * Takes the last path segment: "a/b/c.mp3" gives "c.mp3", and a value without '/' is returned
     * whole because lastIndexOf gives -1 and the start becomes 0.
     */
    String getSubPath() {
        return (String) cont_url.subSequence(cont_url.lastIndexOf('/') + 1, cont_url.length());
    }

    public String getCont_url() {
        return cont_url;
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Reads only the catalogue columns. dur is read with getDouble, so a stored 12.7 comes back
     * as 12.7. Returns null unless exactly one row matches.
     */
    private static TingClip fromDB(int id) {
        TingClip tingClip = null;

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("ting", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.getCount() != 1) {
            Log.d(TAG, "No record for the id of " + id);
            cursor.close();
        } else {
            cursor.moveToFirst();
            tingClip = new TingClip();
            tingClip.dur = cursor.getDouble(cursor
                    .getColumnIndex(KEY_DUR));
            tingClip.folderJsonKey = cursor.getString(cursor
                    .getColumnIndex(KEY_FOLDER_JSON_KEY));
            tingClip.folderName = cursor.getString(cursor
                    .getColumnIndex(KEY_FOLDER_NAME));
            tingClip.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
            tingClip.desc = cursor.getString(cursor
                    .getColumnIndex(KEY_DES));
            tingClip.type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
            tingClip.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            tingClip.cont_url = cursor.getString(cursor
                    .getColumnIndex(KEY_CONT_URL));
            cursor.close();
        }

        return tingClip;
    }

    /**
     * Compares only the catalogue fields that JSON can change: id, type and exact dur, plus name,
     * folderName, desc and cont_url ignoring case. Download, collect, visibility and size fields
     * do not affect the result.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof TingClip)) {
            return false;
        }

        TingClip target = (TingClip) o;

        boolean theSame = true;
        theSame = theSame && id == target.id;
        theSame = theSame && type == target.type;
        theSame = theSame && dur == target.dur;
        theSame = theSame && (name == null ? target.name == null : name
                .equalsIgnoreCase(target.name));
        theSame = theSame
                && (folderName == null ? target.folderName == null : folderName
                        .equalsIgnoreCase(target.folderName));
        theSame = theSame && (desc == null ? target.desc == null : desc.equalsIgnoreCase(target.desc));
        theSame = theSame
                && (cont_url == null ? target.cont_url == null : cont_url
                        .equalsIgnoreCase(target.cont_url));

        return theSame;
    }

    /**
     * Equal clips always share an id, so an id-only hash stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Copies the catalogue fields only between instances with the same id. The folder fields are
     * replaced only when the current value is non-null, so a null read from the ting row stays
     * null; fsz is not copied.
     */
    private void copyFrom(Object o) {
        if (!(o instanceof TingClip)) {
            return;
        }

        TingClip target = (TingClip) o;
        if (id != target.id) {
            return;
        }

        name = target.name;
        type = target.type;
        desc = target.desc;
        dur = target.dur;
        cont_url = target.cont_url;

        if (folderJsonKey != null) {
            folderJsonKey = target.folderJsonKey;
        }
        if (folderName != null) {
            folderName = target.folderName;
        }
    }

    /**
     * Drops the directory and the extension: "lists/top.json" gives "top". The path needs a '.'
     * after its last '/', otherwise subSequence throws StringIndexOutOfBoundsException.
     */
    public static String getJsonKey(String path) {
        int start = path.indexOf('/') != -1 ? path.lastIndexOf('/') + 1 : 0;
        return (String) path.subSequence(start, path.lastIndexOf('.'));
    }

    public void setCurDuration(int curDuration) {
        this.curDuration = curDuration;
    }

    /**
     * Bytes per unit of dur: fsz 1000000 and dur 250 give 4000.0. While dur still holds its
     * default of -1, the result is negative.
     */
    public double getBitRate() {
        return fsz / dur;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setByteSofar(long byteSofar) {
        this.byteSofar = byteSofar;
    }

    /*****************************************************************************
     * DataBase relative tools
     ***************************************************/
    public void saveNewDB() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(KEY_ID, id);
        Cursor cursor = db.query("newcount", null,
                "id = ?", new String[] { String.valueOf(id) }, null, null,
                null);
        if (cursor.getCount() == 0) {
            if (type == TYPE_DETAIL) {
                cv.put(KEY_NEWCNT, newcnt);
            }
        } else {
            cursor.moveToFirst();
            if (type == TYPE_DETAIL) {
                if (cursor.getInt(cursor
                        .getColumnIndex(KEY_NEWCNT)) != 0) {
                    cv.put(KEY_NEWCNT, newcnt);
                }
            }
        }
        cursor.close();
        db.replace("newcount", null, cv);
    }

    /**
     * Uses the caller's database handle, which SaveQueueThread supplies. Folders also store
     * my_json_key, derived from cont_url by getJsonKey, so a folder's cont_url must fit that
     * method's rules. fsz is not stored.
     */
    public void saveTingDB(SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, id);
        cv.put(KEY_NAME, name);
        cv.put(KEY_TYPE, type);
        cv.put(KEY_DES, desc);
        cv.put(KEY_DUR, dur);
        cv.put(KEY_CONT_URL, cont_url);
        if (type == TYPE_FOLDER) {
            cv.put(KEY_MY_JSON_KEY, getJsonKey(cont_url));
        }
        cv.put(KEY_FOLDER_JSON_KEY, folderJsonKey);
        cv.put(KEY_FOLDER_NAME, folderName);
        db.replace("ting", null, cv);

    }

    /*****************************************************************************
     * HistoryDB
     ***************************************************/
    public void saveHistoryDB(int curDuration) {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("history", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, id);
        cv.put(KEY_PLAY_HISTORY_CUR_DURATION, curDuration);
        cv.put(KEY_PLAY_HISTORY_TIME, System.currentTimeMillis());
        db.replace("history", null, cv);
        if (count == 0) {
            trimHistoryDB(HISTORY_LIMIT);
        }
    }

    /**
     * attention! only set cur_duration
     */
    public void updateHistoryDB(int curDuration) {
        // Leaves current_time_millis untouched, so the entry keeps its place in trimHistoryDB's
        // oldest-first order; a missing row is only logged and never inserted.
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("history", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.getCount() == 0) {
            Log.e(TAG, "updateHistoryDB() error; cannot find the TingClip" + name + "in history DB");
            cursor.close();
            return;
        }
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put(KEY_PLAY_HISTORY_CUR_DURATION, curDuration);
        db.update("history", cv, "id = ?", new String[] { String.valueOf(id) });
    }

    // Deletes the oldest history entry once the table holds more than limit rows
    private void trimHistoryDB(int limit) {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("history", null, null, null, null, null, null);
        int count = cursor.getCount();
        if (count == 0) {
            cursor.close();
            return;
        }
        if (count <= limit) {
            cursor.close();
            return;
        }
        long earliestTime = Long.MAX_VALUE;
        int earliestId = -1;

        // A linear scan of every row; when times tie, the first row the cursor returns is deleted.
        while (cursor.moveToNext()) {
            long curTime = cursor.getLong(cursor
                    .getColumnIndex(KEY_PLAY_HISTORY_TIME));
            if (curTime < earliestTime) {
                earliestTime = curTime;
                earliestId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            }
        }

        if (earliestId != -1) {
            db.delete("history", "id = ?",
                    new String[] { String.valueOf(earliestId) });
        }

        cursor.close();
    }

    /*****************************************************************************
     * Update collect
     ***************************************************/
    public void changeCollectDB() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("collected", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();

            ContentValues cv = new ContentValues();
            cv.put(KEY_ID, id);
            db.insert("collected", null, cv);
            isCollected = true;
            MobclickAgent.onEvent(App.instance, "collectitem", folderName);
        } else {
            cursor.close();
            db.delete("collected", "id = ?", new String[] { String.valueOf(id) });
            isCollected = false;
        }
    }

    /*****************************************************************************
     * Visibility DB
     ********************************************************/
    public void saveVisiDB(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, id);
        cv.put(KEY_IS_VISIBLE, visi);
        db.replace("visibility", null, cv);

    }

    /*****************************************************************************
     * Shared relative
     ********************************************************/
    // update sharedDB
    public void saveSharedDB(boolean isshare) {
        ContentValues cv;
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        int boolshare = 0;
        if (isshare) {
            boolshare = 1;
        }
        Cursor cursor = db.query("shared", null, KEY_ID
                + " = ? and " + TingClip.KEY_IS_SHARED_SEND + "= ?",
                new String[] { String.valueOf(id), String.valueOf(boolshare) }, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            cv = new ContentValues();
            cv.put(KEY_ID, id);
            cv.put(KEY_IS_SHARED_SEND, boolshare);
            cv.put(KEY_SHARED_COUNT, 1);
            db.insert("shared", null, cv);
        } else {
            cursor.moveToFirst();
            int count = cursor.getInt(cursor
                    .getColumnIndex(KEY_SHARED_COUNT));
            cursor.close();
            cv = new ContentValues();
            cv.put(KEY_ID, id);
            cv.put(KEY_IS_SHARED_SEND, boolshare);
            cv.put(KEY_SHARED_COUNT, count + 1);
            db.update("shared", cv, KEY_ID + " = ? and " + TingClip.KEY_IS_SHARED_SEND + "= ?",
                    new String[] { String.valueOf(id), String.valueOf(boolshare) });
        }

    }

    /*****************************************************************************
     * Check the database is already include the TableName (Collection or HistoryDB)
     ********************************************************/
    public boolean checkExistInDB(String tablename) {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query(tablename, null, "id = ?", new String[] { String.valueOf(id) },
                null, null, null);
        boolean isexist = cursor.getCount() > 0;
        cursor.close();
        return isexist;
    }

    /*****************************************************************************
     * update new (play it)
     ********************************************************/
    public void updateNewDB() {
        if (newcnt <= 0) {
            return;
        }
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        // 事务来一发
        db.beginTransaction();

        try {
            Cursor cursor = db.query("newcount", null, "id = ?",
                    new String[] { String.valueOf(id) }, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                Log.d(TAG, "id:" + id + " Not exist");
                saveNewDB();
            }
            newcnt--;
            ContentValues cv = new ContentValues();
            cv.put(KEY_NEWCNT, newcnt);
            db.update("newcount", cv, "id = ?", new String[] { String.valueOf(id) });

            // success:mark it for update
            db.setTransactionSuccessful();
        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Gives the clip a fresh download id from the shared counter each call, then writes it with
     * the current path and status; replace turns an existing row for the clip into the new one.
     */
    public void saveNewDownload() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, id);
        // downloadId generate
        synchronized (TingClip.class) {
            sMaxDownloadId++;
            downloadId = sMaxDownloadId;
        }
        cv.put(KEY_DOWNLOAD_ID, downloadId);
        cv.put(KEY_DISK_PATH, discPath);
        cv.put(TingClip.KEY_DOWNLOAD_STATUS, downloadStatus);

        db.replace("downloaded", null, cv);
    }

    /**
     * Derives the file name from cont_url the same way getByDiskPath does and resets the status
     * before saving; downloadId is written as it stands, which is -1 until one is assigned or
     * bound.
     */
    public void initDownload() {
        discPath = NetworkUtils.urlToFileName(cont_url);
        downloadStatus = STATUS_DEFAULT;
        saveDownloadDB();
    }

    /**
     * Rewrites the whole downloaded row from the fields, keeping the current downloadId.
     */
    public void saveDownloadDB() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, id);
        cv.put(KEY_DOWNLOAD_ID, downloadId);
        cv.put(KEY_DISK_PATH, discPath);
        cv.put(TingClip.KEY_DOWNLOAD_STATUS, downloadStatus);
        db.replace("downloaded", null, cv);
    }

    /**
     * Folders return early and keep STATUS_NOEXIST; for clips, only the first matching row is
     * read.
     */
    private void bindDownloadDB() {
        if (type == TYPE_FOLDER) { // folder not bind downloadDB
            return;
        }
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("downloaded", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if ((cursor.moveToFirst())) {
            downloadId = cursor.getLong(cursor
                    .getColumnIndex(KEY_DOWNLOAD_ID));
            downloadStatus = cursor.getInt(cursor
                    .getColumnIndex(KEY_DOWNLOAD_STATUS));
            discPath = cursor
                    .getString(cursor.getColumnIndex(KEY_DISK_PATH));
        }
        cursor.close();
    }

    /**
     * Leaves curDuration unchanged when the clip has no history row.
     */
    public void bindHistoryDB() {
        if (type == TYPE_FOLDER) { // folder not bind historyDB
            return;
        }
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("history", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.moveToFirst()) {
            curDuration = cursor.getInt(cursor
                    .getColumnIndex(KEY_PLAY_HISTORY_CUR_DURATION));
        }
        cursor.close();
    }

    // Binds download, collect and new-count state for a batch of clips
    public static void bindDb(ArrayList<TingClip> clipList) {
        if (clipList.size() == 0) {
            return;
        }

        HashMap<String, TingClip> clipMap = new HashMap<String, TingClip>();
        for (TingClip clip : clipList) {
            clipMap.put(String.valueOf(clip.id), clip);
        }
        StringBuffer idsb = new StringBuffer();
        idsb.append('(');
        for (String id : clipMap.keySet()) {
            idsb.append(id).append(',');
        }
        // Removes the trailing comma, so "(5,9," becomes "(5,9".
        idsb.deleteCharAt(idsb.length() - 1);
        idsb.append(')');

        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();

        Cursor cursor = db.query("downloaded", null, "id in"
                + idsb.toString(), null, null, null, null);

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                TingClip clip = clipMap.get(String.valueOf(cursor.getInt(cursor
                        .getColumnIndex(KEY_ID))));
                clip.downloadId = cursor.getLong(cursor
                        .getColumnIndex(KEY_DOWNLOAD_ID));
                clip.downloadStatus = cursor.getInt(cursor
                        .getColumnIndex(KEY_DOWNLOAD_STATUS));
                clip.discPath = cursor.getString(cursor
                        .getColumnIndex(KEY_DISK_PATH));
            }
        }
        cursor.close();

        // Every id in the result came from clipMap, so each lookup finds a clip.
        cursor = db.query("collected", null, "id in" + idsb.toString(), null,
                null, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                clipMap.get(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ID)))).isCollected = true;
            }
        }
        cursor.close();

        cursor = db.query("newcount", null, "id in" + idsb.toString(), null,
                null, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                clipMap.get(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ID)))).newcnt = cursor
                        .getInt(cursor.getColumnIndex(KEY_NEWCNT));
            }
        }
        cursor.close();
    }

    /**
     * Sets the flag only when a row exists; a missing row leaves the current value, which is never
     * reset to false here.
     */
    private void bindCollectDB() {
        if (checkExistInDB("collected")) {
            this.isCollected = true;
        }
    }

    /**
     * Leaves visi at its current value, 1 by default, when no row exists.
     */
    private void bindVisiDB() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("visibility", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.moveToFirst()) {
            visi = cursor.getInt(cursor
                    .getColumnIndex(KEY_IS_VISIBLE));
        }
        cursor.close();
    }

    /**
     * Leaves newcnt as is when no row exists.
     */
    private void bindNewDB() {
        SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
        Cursor cursor = db.query("newcount", null, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        if (cursor.moveToFirst()) {
            newcnt = cursor.getInt(cursor.getColumnIndex(KEY_NEWCNT));
        }
        cursor.close();
    }

    /**
     * Deletes only the file: the downloaded row, discPath and downloadStatus stay unchanged, and
     * the result of delete is not checked.
     */
    public void clearDownloadFile() {
        if (discPath != null) {
            File f = new File(App.instance.getExternalFilesDir(FileUtils.DOWNLOAD_DIR), discPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    // Background thread that writes queued clips to the ting and visibility tables
    static class SaveQueueThread extends Thread {

        /**
         * Created and started on the first getInstance call; the static method's class lock keeps
         * a second thread from being started.
         */
        private static SaveQueueThread instance;
        /**
         * A ConcurrentLinkedQueue lets parse and fromDeepShare offer clips from any thread while
         * run polls from its own.
         */
        private Queue<TingClip> pending;

        private SaveQueueThread() {
            pending = new ConcurrentLinkedQueue<TingClip>();
        }

        private static synchronized SaveQueueThread getInstance() {
            if (instance == null) {
                instance = new SaveQueueThread();
                instance.start();
            }

            return instance;
        }

        public void enqueue(TingClip clip) {
            pending.offer(clip);
        }

        /**
         * Runs until App.instance becomes null, writing one polled clip per pass to the ting and
         * visibility tables. When the queue is empty it sleeps for 1000 ms, so a clip queued
         * during the sleep waits up to about a second. poll returns null rather than throwing,
         * which the null check covers, and a clip queued twice is written twice.
         */
        @Override
        public void run() {
            while (App.instance != null) {
                if (!pending.isEmpty()) {
                    try {
                        TingClip clip = pending.poll();
                        if (clip != null) {
                            SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
                            clip.saveTingDB(db);
                            clip.saveVisiDB(db);
                        }

                    } catch (NoSuchElementException e) {
                        continue;
                    }
                } else {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
