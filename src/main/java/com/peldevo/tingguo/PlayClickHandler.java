/*
 * Handles a play tap for one clip. Folders open in the ting fragment at index 3, downloaded clips
 * get a play-now confirmation, and other clips start or wait for a download. Once the handler is
 * registered with DownloadClipController, onClipChanged raises the same dialog.
 */
package com.peldevo.tingguo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class PlayClickHandler implements ClipChangeListener {
    TingClip clip;
    AlertDialog dialog;
    PlayClickHandler(TingClip _clip){
        clip = _clip;
    }
    public void onPlayClicked(){
        if (clip.type == TingClip.TYPE_FOLDER){
            FunctionListFragment.getTingFragment(3).openClip(clip);
        } else {
            if(clip.downloadStatus == TingClip.STATUS_SUCCESS){
                showPlayDialog(clip);
            } else{
                // Downloads in any other status are not restarted; the handler only listens for
                // the change.
                DownloadClipController.getInstance().addListener(this);
                if (clip.downloadStatus == TingClip.STATUS_NOEXIST || clip.downloadStatus == TingClip.STATUS_DEFAULT){
                    DownloadClipController.getInstance().startDownload(clip);
                }
            }
        }
    }
    @Override
    public void onClipChanged(TingClip clip) {
        this.showPlayDialog(clip);
    }
    private void showPlayDialog(TingClip clip){
        // Only one dialog from this handler is shown at a time; a call while it is open does
        // nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(ActivityBase.instance).create();
            dialog.setMessage(ActivityBase.instance.getString(R.string.paly_now_confirm_dialog_msg));

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,ActivityBase.instance.getString(R.string.settings_no), new DialogNegativeListener(this));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,ActivityBase.instance.getString(R.string.settings_yes), new DialogPositiveListener(this,clip));
            dialog.show();
        }
    }
}
