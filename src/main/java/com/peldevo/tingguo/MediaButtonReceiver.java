/*
 * Handles media-button broadcasts. A released headset hook key toggles pause on the player panel,
 * but only when a panel instance exists.
 */
package com.peldevo.tingguo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if(event != null) {
			Log.d("MediaButtonReceiver","KEY action :"+event.getAction());
			// Only the key release is handled, so a press that delivers both down and up events
			// toggles once.
			if(event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {
				Log.d("MediaButtonReceiver","KEYCODE_HEADSETHOOK is pressed");
                if ( PlayerPanel.getInstance()!= null){
                PlayerPanel.getInstance().togglePause();
                }
            }
		}
	}

}
