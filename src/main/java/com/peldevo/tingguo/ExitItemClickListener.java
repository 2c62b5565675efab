/*
 * Menu item click handler that shuts the app down. It dismisses the activity's menu dialog, stops
 * the player and download services, and then finishes the activity.
 */
package com.peldevo.tingguo;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.peldevo.tingguo.download.services.DownloadService;

class ExitItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityBase activity;

    ExitItemClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.menuDialog.dismiss();
        Log.i("ActivityBase", "exit pressed finish");
        // One Intent variable is reused, and each stopService call names only the service class in
        // its Intent.
        Intent intent = new Intent(activity, PlayerService.class);
        activity.stopService(intent);
        intent = new Intent(activity, DownloadService.class);
        activity.stopService(intent);
        activity.finish();
    }
}
