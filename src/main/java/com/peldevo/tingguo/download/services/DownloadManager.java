/*
 * Keeps one download queue. running maps each live DownloadTask to its clip, and pending holds
 * waiting clips in arrival order. start runs a clip at once or queues it. Every way a task ends
 * (complete, error, pause, cancel or the wifi rule) removes it from running, and startNext then
 * fills free slots from pending. DownloadTask reports back through the DownloadCallback methods,
 * which save the clip's status and broadcast a typed intent: 6 started, 0 progress, 1 done, 5
 * waiting, 3 reset, 9 error. The collections have no locking, so the one-thread rule matters.
 */
package com.peldevo.tingguo.download.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.peldevo.tingguo.App;
import com.peldevo.tingguo.SettingsFragment;
import com.peldevo.tingguo.TingClip;
import com.peldevo.tingguo.TingListManager;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.util.FileUtils;
import com.peldevo.tingguo.util.NetworkUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Runs up to maxConcurrent DownloadTasks and queues the rest (also while wifi-only holds them on a
 * mobile network). Each clip's status, bytes and "downloaded" row follow its task, and each change
 * is broadcast to DownloadClipController on "com.peldevo.tingguo.DownloadClipManager". Used on the
 * main thread only.
 */
public class DownloadManager implements DownloadCallback {

    /**
     * Read on every start and startNext. Raising it takes effect at the next startNext, and
     * lowering it stops no running task.
     */
    public static int maxConcurrent = 1;
    private static DownloadManager instance;
    /**
     * Keyed by task, so find locates a clip's task by scanning the values for its URL.
     */
    private final HashMap<DownloadTask, TingClip> running = new HashMap<DownloadTask, TingClip>();
    /**
     * FIFO: queue appends and startNext polls the head.
     */
    private final LinkedList<TingClip> pending = new LinkedList<TingClip>();

    /**
     * Created lazily without locking, which relies on every caller using the same thread.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Each clip goes through start, so clips over the limit are queued and clips already running
     * or queued are skipped.
     */
    void resumeUnfinished() {
        for (TingClip clip : TingListManager.getInstance().getUnfinishedDownloads()) {
            start(clip);
        }
    }

    /**
     * A URL with no known clip is ignored.
     */
    void start(String url) {
        TingClip clip = TingClip.getByUrl(url);
        if (clip != null) {
            start(clip);
        }
    }

    private void start(TingClip clip) {
        // Running clips are matched by URL and queued ones by TingClip equality, so a repeated
        // start does nothing.
        if (find(clip.getCont_url()) != null || pending.contains(clip)) {
            return;
        }
        // With maxConcurrent 1 and one task already running, a second clip is queued, saved as
        // waiting and broadcast as type 5.
        if (running.size() < maxConcurrent && !isWifiBlocked()) {
            run(clip);
        } else {
            queue(clip);
        }
    }

    /** Stops the task and keeps its partial file; the clip goes back to status 0. */
    void pause(String url) {
        // Only a running task can be paused; a clip that is still queued stays queued.
        DownloadTask task = find(url);
        if (task != null) {
            // stop frees the slot and returns the clip. cancelPending then saves the default
            // status and broadcasts type 3, and startNext fills the freed slot.
            cancelPending(stop(task));
            startNext();
        }
    }

    /** DownloadClipController resets the clip and deletes its file itself. */
    void cancel(String url) {
        // Dropped from the queue first, so a clip that was only waiting never starts.
        pending.remove(TingClip.getByUrl(url));
        DownloadTask task = find(url);
        if (task != null) {
            // Unlike pause, nothing is saved or broadcast here.
            stop(task);
            startNext();
        }
    }

    /** Called after the wifi-only setting changed (types 10 and 11). */
    void onWifiOnlyChanged() {
        if (isWifiBlocked()) {
            // Copied because stop removes entries during the loop. Stopped clips go to the end of
            // pending, behind clips already waiting, and restart once the block lifts.
            for (DownloadTask task : new ArrayList<DownloadTask>(running.keySet())) {
                queue(stop(task));
            }
        }
        // Runs in both cases. After wifi-only is turned off it starts queued clips; while blocked,
        // its loop condition keeps it idle.
        startNext();
    }

    public void cancelPending(TingClip clip) {
        pending.remove(clip);
        setStatus(clip, TingClip.STATUS_DEFAULT);
        App.instance.sendBroadcast(newIntent(clip, 3));
    }

    /** Stops every task and empties the queue; the clips' rows are left to the caller. */
    public void clearAll() {
        // Queued clips are dropped with their waiting status unchanged, and stop itself broadcasts
        // nothing.
        pending.clear();
        for (DownloadTask task : new ArrayList<DownloadTask>(running.keySet())) {
            stop(task);
        }
    }

    @Override
    public void onStart(DownloadTask task) {
        // run puts the clip into running before it executes the task, so the clip is found here.
        TingClip clip = running.get(task);
        setStatus(clip, TingClip.STATUS_DOWNLOADING);
        // is_restart is true when a file for this URL already exists, so the receiver can tell a
        // resumed download from a fresh one.
        App.instance.sendBroadcast(newIntent(clip, 6)
                .putExtra("is_restart", FileUtils.getLocalFile(clip.getCont_url()).exists()));
    }

    @Override
    public void onProgress(DownloadTask task) {
        TingClip clip = running.get(task);
        // A task already removed by pause, cancel or the wifi rule may still report; its progress
        // is dropped.
        if (clip == null) {
            return;
        }
        clip.setByteSofar(task.getDownloadedBytes());
        Intent intent = newIntent(clip, 0);
        // The total is sent only once it is known to be positive, so receivers must handle its
        // absence.
        if (task.getTotalSize() > 0) {
            intent.putExtra("process_byte_total", task.getTotalSize());
        }
        App.instance.sendBroadcast(intent);
    }

    @Override
    public void onComplete(DownloadTask task) {
        // remove both looks up the clip and frees the slot. A null means the task was already
        // stopped, and its completion is ignored.
        TingClip clip = running.remove(task);
        if (clip == null) {
            return;
        }
        // Bytes so far are set to the total so the clip reads as fully downloaded.
        clip.setByteSofar(task.getTotalSize());
        setStatus(clip, TingClip.STATUS_SUCCESS);
        App.instance.sendBroadcast(newIntent(clip, 1));
        startNext();
    }

    @Override
    public void onError(DownloadTask task, Throwable error) {
        // An error from a task that was already stopped is ignored, so a paused clip is not marked
        // failed.
        TingClip clip = running.remove(task);
        if (clip != null) {
            fail(clip, error);
            startNext();
        }
    }

    private void run(TingClip clip) {
        try {
            // An anonymous subclass, so the load-balance lookup runs in the task's background work
            // before the transfer.
            DownloadTask task = new DownloadTask(App.instance, clip.getCont_url(), this) {
                @Override
                protected Long runDownload(Void... params) {
                    // lb.php is asked here, off the main thread; if it fails the catalogue URL is kept.
                    try {
                        // setUrl comes before super.runDownload, so the transfer uses the balanced
                        // URL.
                        setUrl(WebClient.getInstance().applyLoadBalance(getUrl(), App.appName));
                    } catch (Exception e) {
                        Log.e("DownloadManager", "load balance failed: " + e);
                    }
                    return super.runDownload(params);
                }
            };
            // Registered before execution so that onStart and the later callbacks find the clip.
            running.put(task, clip);
            // doInBackground casts its params to Void[]; the pool lets several tasks run at once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (MalformedURLException e) {
            // The constructor threw, so no task exists and running did not grow. startNext's loop
            // therefore moves on to the next queued clip.
            fail(clip, e);
        }
    }

    private void startNext() {
        // A loop, so a raised limit fills every free slot. If run fails at once, running stays the
        // same size and the next clip is tried.
        while (running.size() < maxConcurrent && !pending.isEmpty() && !isWifiBlocked()) {
            run(pending.poll());
        }
    }

    private void queue(TingClip clip) {
        pending.add(clip);
        setStatus(clip, TingClip.STATUS_WAITING);
        App.instance.sendBroadcast(newIntent(clip, 5));
    }

    private void fail(TingClip clip, Throwable error) {
        setStatus(clip, TingClip.STATUS_ERROR);
        App.instance.sendBroadcast(newIntent(clip, 9).putExtra("error_info", String.valueOf(error)));
    }

    /** Sets the cancelled flag at once (AsyncTask would only set it after doInBackground ends). */
    private TingClip stop(DownloadTask task) {
        task.cancel(false);
        task.onCancelled();
        // Returns the stopped clip, or null if the task was not in running.
        return running.remove(task);
    }

    private DownloadTask find(String url) {
        for (Map.Entry<DownloadTask, TingClip> entry : running.entrySet()) {
            // Linear in the number of running tasks, which maxConcurrent bounds.
            if (entry.getValue().getCont_url().equals(url)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private boolean isWifiBlocked() {
        // Blocks only when wifi-only is on and the active network is mobile. With no network at
        // all, isMobileNetwork is false, so nothing is blocked.
        return SettingsFragment.isWifiOnly() && NetworkUtils.isMobileNetwork(App.instance);
    }

    private static void setStatus(TingClip clip, int status) {
        clip.setDownloadStatus(status);
        // Every status change is written to the download DB immediately, not batched.
        clip.saveDownloadDB();
    }

    private static Intent newIntent(TingClip clip, int type) {
        // The action that DownloadClipController receives; "type" selects the event and "url"
        // names the clip.
        Intent intent = new Intent("com.peldevo.tingguo.DownloadClipManager");
        intent.putExtra("type", type);
        intent.putExtra("url", clip.getCont_url());
        return intent;
    }
}
