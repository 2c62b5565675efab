/*
 * One shared controller links list rows to a download service that it drives through Intents with
 * an integer "type" extra. startDownloadService starts the service and registers a
 * DownloadReceiver for its broadcasts. The receiver finds the clip by URL, updates that clip's row
 * through the static listView, and on type 1 notifies the registered ClipChangeListeners.
 * checkDownloadAllowed charges a Guohe cost for clips not yet downloaded. startDownload may ask
 * about mobile data and then sends the URL. Row changes are posted to the row's view, so they run
 * on the UI thread.
 */
package com.peldevo.tingguo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.peldevo.tingguo.download.services.DownloadManager;
import com.peldevo.tingguo.util.NetworkUtils;

import java.util.ArrayList;

public class DownloadClipController {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DownloadClipController instance;
    /**
     * Static and shared; set by setListView. While it is null, each row-updating method returns
     * without doing anything.
     */
    private static TingListView listView;
    /**
     * Replaced on each startDownloadService call, so stopDownloadService unregisters only the most
     * recent receiver.
     */
    private DownloadReceiver receiver;

    public static DownloadClipController getInstance() {
        if (instance == null) {
            instance = new DownloadClipController();
        }
        return instance;
    }

    private DownloadClipController() {
        // Checked only once, because the constructor runs only once, when the instance is first
        // created.
        if (StoreFragment.isMoreTaskDone()) {
            DownloadManager.maxConcurrent = 3;
        }

        listeners = new ArrayList<ClipChangeListener>();
    }

    private ArrayList<ClipChangeListener> listeners;

    public void addListener(ClipChangeListener listener) {
        // Duplicates are skipped, so a listener is called once per event even if it is added again
        // in a later onStart.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ClipChangeListener listener) {
        listeners.remove(listener);
    }

    public static void startDownloadService(Context context) {
        // setPackage limits the service intent to this app, which newer Android versions require
        // before startService will accept it.
        Intent i = new Intent("com.peldevo.tingguo.download.services.IDownloadService");
        i.putExtra("type", 2);
        i.setPackage(context.getPackageName());
        context.startService(i);
        DownloadClipController self = getInstance();
        self.receiver = self.new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldevo.tingguo.DownloadClipManager");
        // The receiver is registered on the given context, so stopDownloadService must be passed
        // the same context to unregister it.
        context.registerReceiver(self.receiver, filter);
    }

    public static void stopDownloadService(Context context) {
        DownloadClipController self = getInstance();
        try {
            context.unregisterReceiver(self.receiver);
        } catch (IllegalArgumentException e) {
            App.log("DownloadClipController", e.getMessage());
        }
    }

    public void setListView(TingListView listView) {
        DownloadClipController.listView = listView;
    }

    public boolean checkDownloadAllowed(final TingClip clip) {

        // A clip already recorded under "downloaded" costs nothing and is always allowed.
        if (clip.checkExistInDB("downloaded")) {
            return true;
        }

        // Negative delta charged for a new download, at least 10
        int costFee = -(int) clip.dur / 60;

        // The cast truncates dur, and the integer division rounds toward zero. With dur 900 this
        // gives -15, which is kept; with dur 300 it gives -5, whose size is below 10, so -10 is
        // charged.
        if (Math.abs(costFee) < 10) {
            costFee = -10;
        }

        GuoheManager guoheManager = GuoheManager.getInstance();
        // Nothing is charged when the balance check fails; on success the cost is taken now,
        // before startDownload is called.
        if (!guoheManager.canSpend(costFee)) {
            ActivityBase.instance.showDedicateToast(guoheManager.getNotEnoughImage());
            return false;
        } else {
            guoheManager.addGuoheDelta(costFee, true);
        }

        return true;
    }

    public void startDownload(final TingClip clip) {
        // Only a clip with no download record gets initDownload; clips with an existing record
        // keep their state.
        if (clip.downloadStatus == TingClip.STATUS_NOEXIST) {
            clip.initDownload();
        }

        // With no network the URL is sent at once with no prompt.
        if (!ActivityBase.instance.checkNetworkAvailable()) {
            sendDownloadUrl(clip.cont_url);
        } else {
            if (NetworkUtils.isMobileNetwork(ActivityBase.instance)) {
                // When no wifi-only choice is stored yet, a dialog asks for one. Either answer
                // stores the choice and sends the URL. The dialog does not block, so the status
                // update below runs before the user answers.
                if (!SettingsFragment.hasWifiOnlySetting()) {
                    AlertDialog dialog = new AlertDialog.Builder(ActivityBase.instance).create();
                    dialog.setMessage(ActivityBase.instance
                        .getString(R.string.mobile_network_confirm_dialog_msg));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ActivityBase.instance
                        .getString(R.string.settings_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsFragment.setWifiOnly(true);
                            sendDownloadUrl(clip.cont_url);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, ActivityBase.instance
                        .getString(R.string.settings_yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsFragment.setWifiOnly(false);
                            sendDownloadUrl(clip.cont_url);
                        }
                    });
                    dialog.show();
                } else {
                    // Once a choice is stored, wifi-only just shows a toast, and the URL is still
                    // sent.
                    if (SettingsFragment.isWifiOnly()) {
                        ActivityBase.instance.showIconToast(R.drawable.wifionly);
                    }
                    sendDownloadUrl(clip.cont_url);
                }
            } else {
                sendDownloadUrl(clip.cont_url);
            }
        }

        // Runs on every path, so the clip is saved as PREPARE and its row's button is disabled
        // even while the dialog is still open.
        clip.setDownloadStatus(TingClip.STATUS_PREPARE);
        clip.saveNewDownload();
        showPreparing(clip);
    }

    /**
     * Sends type 6 with the URL through ActivityBase.instance, which must be non-null.
     */
    private void sendDownloadUrl(String url) {
        Intent i = new Intent("com.peldevo.tingguo.download.services.IDownloadService");
        i.putExtra("type", 6);
        i.putExtra("url", url);
        i.setPackage(ActivityBase.instance.getPackageName());
        ActivityBase.instance.startService(i);
    }

    /**
     * Shows the waiting icon and hides the progress bar. Like the other row helpers, it does
     * nothing when the clip has no row view.
     */
    private void showWaiting(final TingClip clip) {
        if (listView == null) {
            return;
        }

        final View view = listView.getViewForClip(clip);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.findViewById(R.id.imgWaiting).setVisibility(View.VISIBLE);
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBarDownload);
                    bar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showDownloadProgress(final TingClip clip) {
        if (listView == null) {
            return;
        }

        final View view = listView.getViewForClip(clip);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.findViewById(R.id.imgWaiting).setVisibility(View.GONE);
                    // While PlayerPanel is online the waiting icon is hidden but the progress bar
                    // is left as it was.
                    if (PlayerPanel.getInstance().isOnline) {
                        return;
                    }
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBarDownload);
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(getDownloadPercent(clip));
                }
            });
        }
    }

    private void showPreparing(final TingClip clip) {
        if (listView == null) {
            return;
        }

        final View view = listView.getViewForClip(clip);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The button stays unclickable until hidePreparing runs, which the receiver
                    // does for broadcast types 3, 5, 6 and 9.
                    view.findViewById(R.id.btnDownload).setClickable(false);
                    view.findViewById(R.id.progressPrepare).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hidePreparing(final TingClip clip) {
        if (listView == null) {
            return;
        }

        final View view = listView.getViewForClip(clip);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.findViewById(R.id.btnDownload).setClickable(true);
                    view.findViewById(R.id.progressPrepare).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * After sending type 4, the local state is reset without waiting for the service: status back
     * to default, zero bytes, file cleared, and the record saved.
     */
    public void cancelDownload(TingClip clip) {
        if (clip == null) {
            return;
        }

        Intent i = new Intent("com.peldevo.tingguo.download.services.IDownloadService");
        i.putExtra("type", 4);
        i.putExtra("url", clip.cont_url);
        i.setPackage(ActivityBase.instance.getPackageName());
        ActivityBase.instance.startService(i);

        clip.downloadStatus = TingClip.STATUS_DEFAULT;
        clip.byteSofar = 0L;
        clip.clearDownloadFile();
        clip.saveDownloadDB();
    }

    public int getDownloadPercent(TingClip clip) {
        // Returns 1 whenever fsz is 0, whatever the status.
        int progress = 1;
        if (clip.fsz != 0) {
            // byteSofar is a long, so the product is computed in long. With 512 of 1000 bytes this
            // gives 51; with 995 it gives 99; with 3 it gives 0.
            int percent = (int) (100 * clip.byteSofar / clip.fsz);

            switch (clip.downloadStatus) {
                case TingClip.STATUS_DOWNLOADING:
                case TingClip.STATUS_ERROR:
                    // Active and error states are capped at 99 so that only SUCCESS shows 100, and
                    // they are raised to at least 1, so 3 of 1000 bytes shows 1.
                    if (percent >= 99) {
                        progress = 99;
                    } else {
                        progress = percent < 1 ? 1 : percent;
                    }
                    break;
                case TingClip.STATUS_SUCCESS:
                    progress = 100;
                    break;
                default:
                    // Any other status with a known size shows 0.
                    progress = 0;
                    break;
            }
        }

        return progress;
    }

    /**
     * Status 4 or 3 cancels through DownloadManager. Status 1 sends type 3 to the service. Other
     * statuses are ignored.
     */
    public void onDownloadButtonClick(Button btnDownload, TingClip clip) {
        if (clip.downloadStatus == TingClip.STATUS_WAITING
            || clip.downloadStatus == TingClip.STATUS_ERROR) {
            DownloadManager.getInstance().cancelPending(clip);
        } else if (clip.downloadStatus == TingClip.STATUS_DOWNLOADING) {
            Intent i = new Intent("com.peldevo.tingguo.download.services.IDownloadService");
            i.putExtra("type", 3);
            i.putExtra("url", clip.cont_url);
            i.setPackage(ActivityBase.instance.getPackageName());
            ActivityBase.instance.startService(i);

            // The button is disabled until the receiver gets a broadcast that calls hidePreparing.
            showPreparing(clip);
        }

    }

    /**
     * An inner class rather than a static one, so its handler reads the enclosing instance's
     * listeners.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {
            // Broadcasts without this action are ignored.
            if (intent == null
                || !intent.getAction().equals("com.peldevo.tingguo.DownloadClipManager")) {
                return;
            }
            int type = intent.getIntExtra("type", -1);
            String url = intent.getStringExtra("url");
            // The url extra is used as a disk path for the lookup; broadcasts for unknown clips
            // are dropped.
            final TingClip clip = TingClip.getByDiskPath(url);
            if (clip == null) {
                return;
            }
            switch (type) {
                case 0:
                    // When fsz is not yet known it is taken from process_byte_total, with dur *
                    // 6000 as the fallback so the percent has a divisor; dur 120 gives 720000.
                    if (clip.fsz <= 0) {
                        clip.fsz = intent.getLongExtra("process_byte_total", (long) (clip.dur * 6000.0));
                    }
                    refreshProgressView(clip);
                    break;
                case 1:
                    // Type 1 updates the bar, then hides the row's bar and button and calls the
                    // listeners.
                    refreshProgressView(clip);
                    notifyClipChanged(clip);
                    break;
                case 9:
                    // Type 9 moves the row from preparing to waiting and logs the error_info
                    // extra.
                    hidePreparing(clip);
                    showWaiting(clip);
                    App.log("Download error", "for url: " + url + " with reason: " + intent.getStringExtra("error_info"));
                    break;
                case 3:
                    hidePreparing(clip);
                    break;
                case 5:
                    hidePreparing(clip);
                    showWaiting(clip);
                    break;
                case 6:
                    intent.getBooleanExtra("is_restart", false);
                    // Type 6 ends preparing and shows the progress bar; types not handled here
                    // change nothing.
                    hidePreparing(clip);
                    showDownloadProgress(clip);
                    break;
            }
        }

        private void notifyClipChanged(final TingClip clip) {
            // Plays sound 999 for every type 1 broadcast, even when no row or listener exists.
            SoundPlayer.getInstance().play(999);
            if (listView != null) {
                final View view = listView.getViewForClip(clip);
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.progressBarDownload).setVisibility(View.GONE);
                            view.findViewById(R.id.btnDownload).setVisibility(View.GONE);
                        }
                    });
                }
            }

            // Null entries are skipped; each listener is called on the thread that delivers the
            // broadcast.
            for (ClipChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onClipChanged(clip);
                }
            }
        }
    }

    /**
     * Only sets the bar's value; it does not change the bar's visibility.
     */
    private void refreshProgressView(final TingClip clip) {
        if (listView == null) {
            return;
        }

        final View view = listView.getViewForClip(clip);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBarDownload);
                    bar.setProgress(getDownloadPercent(clip));
                }
            });
        }
    }
}
