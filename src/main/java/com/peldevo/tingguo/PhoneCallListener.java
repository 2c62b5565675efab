/*
 * Pauses playback when a call rings and resumes it when the phone returns to idle, but only if
 * that ringing call caused the pause. Nothing happens while the service has no media player, and
 * the event always reaches the base class afterwards.
 */
package com.peldevo.tingguo;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * pausedByCall records that a ringing call paused playback, so an idle state resumes only in that case.
 */
class PhoneCallListener extends PhoneStateListener {
    final PlayerService service;

    PhoneCallListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (service.mediaPlayer != null) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // A call ringing while playback is already stopped leaves pausedByCall as it was,
                // so the later idle state does not start playback on its own.
                if (service.mediaPlayer.isPlaying()) {
                    service.pause();
                    service.broadcastPaused();
                    PlayerService.pausedByCall = true;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && !service.mediaPlayer.isPlaying()) {
                if (PlayerService.pausedByCall) {
                    service.play();
                    PlayerService.pausedByCall = false;
                }
            }
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
