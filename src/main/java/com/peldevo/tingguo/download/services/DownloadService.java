/*
 * Gives started and bound clients the same entry point into DownloadManager. onStartCommand routes
 * intents by type, and the binder exposes the same operations as calls. Both paths share the one
 * DownloadManager, so a clip started by intent can be paused through the binder.
 */
package com.peldevo.tingguo.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the "type" commands of the IDownloadService action to DownloadManager: 2 resume unfinished
 * downloads, 6 start "url", 3 pause it, 4 cancel it, 10 / 11 wifi-only turned off / on. Stopping
 * the service stops the tasks; their rows stay unfinished and type 2 resumes them.
 */
public class DownloadService extends Service {

    /**
     * Each method forwards directly; remove and cancel both call DownloadManager.cancel.
     */
    private final IDownloadService.Stub binder = new IDownloadService.Stub() {

        public void stopAll() {
            DownloadManager.getInstance().clearAll();
        }

        public void start(String url) {
            DownloadManager.getInstance().start(url);
        }

        public void pause(String url) {
            DownloadManager.getInstance().pause(url);
        }

        public void cancel(String url) {
            DownloadManager.getInstance().cancel(url);
        }

        public void remove(String url) {
            DownloadManager.getInstance().cancel(url);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so only non-null intents are routed.
        if (intent != null) {
            DownloadManager manager = DownloadManager.getInstance();
            // Read once for every type; types 2, 10 and 11 ignore it.
            String url = intent.getStringExtra("url");
            // A missing type reads as -1 and, like any unknown type, does nothing.
            switch (intent.getIntExtra("type", -1)) {
                case 2:
                    manager.resumeUnfinished();
                    break;
                case 6:
                    manager.start(url);
                    break;
                case 3:
                    manager.pause(url);
                    break;
                case 4:
                    manager.cancel(url);
                    break;
                case 10:
                case 11:
                    manager.onWifiOnlyChanged();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadManager.getInstance().clearAll();
        super.onDestroy();
    }
}
