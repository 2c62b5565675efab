/*
 * Imports a zip of JSON files into the jsonfiles table on an AsyncTask, downloading it from the
 * server or reading the bundled raw info resource. Each entry name becomes a key through
 * TingClip.getJsonKey, and the entry's UTF-8 text is stored under that key, all inside one
 * database transaction. A static updating flag is set while a task runs, and registered
 * ZipUpdateListeners receive the boolean result. A successful server import records the current
 * time under lastupdatetime. Server imports overwrite every entry, while the bundled import only
 * adds keys that are not yet stored.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;
import com.peldevo.tingguo.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {
    private static String tag = "ZipManager";
    private static ZipManager instance;
    private static String lastUpdateKey = "lastupdatetime";
    /**
     * Set in onPreExecute and cleared in finishUpdate. If two tasks overlap, the first one to
     * finish clears it.
     */
    private static boolean updating = false;

    /**
     * Static, but assigned in the constructor, so it has a value only after getInstance has run.
     */
    private static String infoZipPath;

    /**
     * Copy-on-write, so listeners can be added or removed while finishUpdate iterates over a
     * snapshot.
     */
    private CopyOnWriteArrayList<ZipUpdateListener> listeners;

    private ZipManager() {
        infoZipPath = App.baseUrl + "tinggo/info.zip";
        listeners = new CopyOnWriteArrayList<ZipUpdateListener>();
    }

    public static synchronized ZipManager getInstance() {
        if (instance == null) {
            instance = new ZipManager();
        }
        return instance;
    }

    public static boolean isUpdating() {
        return updating;
    }

    /**
     * Starts a forced server import only when auto update is enabled and the network is available.
     * It returns whether a task was started, not whether the import succeeded.
     */
    public boolean checkAutoUpdate() {
        if (SettingsFragment.isAutoUpdateEnabled() == false || !NetworkUtils.isNetworkAvailable(ActivityBase.instance)) {
            return false;
        }
        Log.d(tag, "checkAutoUpdate()");
        new UpdateTask(infoZipPath, true).execute();
        return true;
    }

    /**
     * The bundled import is not forced, so it fills in only keys missing from jsonfiles, and no
     * update time is saved for it.
     */
    public void updateFromBundled() {
        new UpdateTask(R.raw.info, false).execute();
    }

    public void addListener(ZipUpdateListener listener) {
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(ZipUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same task as checkAutoUpdate, but without the settings or network checks.
     */
    public void updateFromServer() {
        new UpdateTask(infoZipPath, true).execute();
    }

    /**
     * Exactly one of url or rawResId is set by a constructor, and loadZip prefers url. A progress
     * dialog is shown only if activity was set before execute.
     */
    public static class UpdateTask extends AsyncTask<String, Integer, Boolean> {
        Activity activity;
        String url;
        int rawResId;
        /**
         * When false, keys already in jsonfiles keep their content and the matching zip entries
         * are skipped.
         */
        boolean forceUpdate;

        ProgressDialog progressDialog;
        /**
         * Holds the exception from a failed download; listeners are only told false.
         */
        WebClientException error;

        public UpdateTask(int rawResId, boolean forceUpdate) {
            this.rawResId = rawResId;
            this.forceUpdate = forceUpdate;
        }

        public UpdateTask(String url, boolean forceUpdate) {
            this.url = url;
            this.forceUpdate = forceUpdate;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so isUpdating already reads true when
            // work starts.
            updating = true;
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(activity.getString(R.string.please_wait));
                progressDialog.setMessage(activity.getString(R.string.updating));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                // Progress is 20 once the zip is open plus one per stored entry, so a maximum of
                // 250 fills the bar after 230 entries.
                progressDialog.setMax(250);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // The execute arguments are ignored, since the source comes from url or rawResId.
            return loadZip(params);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            finishUpdate(result);
        }

        /**
         * Runs on the background thread. setTransactionSuccessful is reached only when every entry
         * has been read and stored; otherwise endTransaction rolls back all the writes. It returns
         * true only when that succeeds and closing also succeeds.
         */
        private boolean importZip(ZipInputStream zipStream) {
            SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                ArrayList<String> storedKeys = new ArrayList<String>();
                // Stored keys are read only for a non-forced import, where they decide which
                // entries to skip.
                if (!forceUpdate) {
                    Cursor c = db.query("jsonfiles", new String[] { "key" }, null, null, null, null, null);
                    while (c.moveToNext()) {
                        storedKeys.add(c.getString(c.getColumnIndex("key")));
                    }
                    c.close();
                }

                int total = 0;
                // A 3 KB buffer is reused for every entry.
                byte[] buffer = new byte[3072];
                while (true) {
                    ZipEntry zipEntry = zipStream.getNextEntry();
                    if (zipEntry == null)
                        break;

                    String name = zipEntry.getName();
                    // Entries whose names start with __MACOS are neither stored nor counted.
                    if (name.startsWith("__MACOS")) {
                        continue;
                    }

                    String key = TingClip.getJsonKey(name);

                    // In a non-forced import, a key that is already stored keeps its existing
                    // content.
                    if (!forceUpdate && storedKeys.contains(key)) {
                        continue;
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while (true) {
                        // read returns -1 at the end of the current entry, so this loop copies one
                        // entry only.
                        int i = zipStream.read(buffer);
                        if (i < 0)
                            break;
                        baos.write(buffer, 0, i);
                    }
                    String content = new String(baos.toByteArray(), Charset.forName("UTF-8"));

                    ContentValues values = new ContentValues();
                    values.put("key", key);
                    values.put("content", content);
                    // replace removes any row that conflicts on a unique constraint and inserts
                    // this one in its place.
                    db.replace("jsonfiles", null, values);

                    total++;
                    // For example, the third stored entry publishes 23; skipped entries do not
                    // move the bar.
                    publishProgress(20 + total);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // a failure while closing makes the whole import count as failed
                try {
                    // endTransaction commits only if setTransactionSuccessful was reached, and
                    // rolls back otherwise.
                    db.endTransaction();
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Reached after an IOException or SQLException in the main loop, once the finally
            // block has rolled back and closed the stream.
            return false;
        }

        /**
         * For a url, the address goes through WebClient's applyLoadBalance with the app name
         * before the bytes are fetched; a WebClientException is stored in error and gives false.
         * For a raw resource, the stream is opened directly. With neither set, it returns false.
         */
        protected Boolean loadZip(String... params) {
            if (url != null) {
                try {
                    // This local url shadows the field, which keeps the unbalanced base address.
                    String url = WebClient.getInstance().applyLoadBalance(this.url, App.appName);
                    byte[] data = WebClient.getInstance().getBytes(url);
                    ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(data));
                    // 20 marks the download or open as finished before entries start counting.
                    publishProgress(20);
                    return importZip(zipStream);
                } catch (WebClientException e) {
                    error = e;
                    e.printStackTrace();
                }
            } else if (rawResId != 0) {
                ZipInputStream zipStream = new ZipInputStream(App.instance.getResources().openRawResource(rawResId));
                publishProgress(20);
                return importZip(zipStream);
            }
            return false;
        }

        /**
         * Runs on the main thread. Every listener gets the result whether it is true or false. It
         * reads the listeners through ZipManager.instance, so getInstance must have run before any
         * task finishes.
         */
        protected void finishUpdate(Boolean result) {
            updating = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            for (ZipUpdateListener listener : ZipManager.instance.listeners) {
                listener.onUpdateResult(result);
            }
            if (result) {
                // Only a successful server import saves the time; bundled imports never do.
                if (url != null) {
                    App.instance.saveCurrentTime(lastUpdateKey);
                }
            }
        }

        protected void updateProgress(Integer... values) {
            // Only the first published value is used.
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }
    }
}
