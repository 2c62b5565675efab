package com.peldevo.tingguo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Copies the clip file into a fresh cache file in 524288-byte rounds and binds the player part-way
 * through.
 */
class CacheDownloadTask extends AsyncTask<Void, Void, String> {
    final PlayerService service;
    private final TingClip clip;

    CacheDownloadTask(PlayerService service, TingClip clip) {
        this.service = service;
        this.clip = clip;
    }

    @Override
    protected String doInBackground(Void... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(String result) {
        reportError(result);
    }

    protected String download(Void... params) {
        // The lock allows one cache build at a time, and newClipLoaded is reset before any copying.
        synchronized (service.lock) {
            service.newClipLoaded = false;
            service.clearCache();
            String tempFileName = UUID.randomUUID().toString();
            try {
                double bitRate = clip.getBitRate();
                // bitRate is in bytes per second. For example, 60000 ms at 16000 B/s needs 960000
                // bytes, so roundNeeded is 960000 / 524288 + 6 = 7.
                int byteNeeded = (int) (clip.curDuration * bitRate / 1000);
                int roundNeeded = byteNeeded / 524288 + 6;
                App.log("PlayerService", "Total size: " + clip.fsz + "; duration: " + clip.dur + "; curDuration: " + clip.curDuration + "; Bit Rate is: " + bitRate);
                App.log("PlayerService", "Byte needed: " + byteNeeded + " Round Needed: " + roundNeeded);
                File dir = service.getCacheDir();
                // Either cache dir needs room for the whole clip plus 3145728 bytes. If neither
                // has it, the error text is returned instead.
                if (dir.getFreeSpace() < clip.fsz + 3145728L) {
                    dir = service.getExternalCacheDir();
                    if (dir == null || dir.getFreeSpace() < clip.fsz + 3145728L) {
                        return service.getString(R.string.no_enough_free_space);
                    } else {
                        App.log("PlayerService", "Use external Dir");
                    }
                } else {
                    App.log("PlayerService", "Use internal Dir");
                }
                PlayerService.cacheFile = File.createTempFile(tempFileName, "xg", dir);
                PlayerService.cacheFile.deleteOnExit();

                // Wait until the clip file is available
                File sourceFile;
                // Polls every 500 ms until the clip file exists; a newer clip loaded into the service
                // or an interrupt ends the wait.
                for (sourceFile = null; sourceFile == null; sourceFile = clip.getFile(service)) {
                    if (service.newClipLoaded) {
                        return null;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return e.toString();
                    }
                }
                FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(PlayerService.cacheFile);

                // count is the number of bytes copied so far.
                int count = 0;
                PlayerService.prepared = false;
                // The loop runs until service.newClipLoaded turns true or the end of file is handled
                // below.
                while (!service.newClipLoaded) {
                    int read = fis.read(service.buffer);
                    if (read > 0) {
                        // Decode the chunk into the cache file
                        for (int i = 0; i < read; i++) {
                            service.buffer[i] = (byte) (service.buffer[i] ^ 0xffffffaa);
                        }
                        fos.write(service.buffer, 0, read);
                        count += read;
                    }
                    // This is the playable limit in seconds, minus 5 as a margin. For example,
                    // 3670016 bytes (7 rounds) at 16000 B/s gives 229 - 5 = 224.
                    PlayerService.lastPosition = (int) (count / bitRate) - 5;
                    // The player is bound early, once enough data covers the saved position, while
                    // copying goes on: on the read that brings the copied bytes to roundNeeded rounds.
                    if (count >= roundNeeded * 524288 && count - read < roundNeeded * 524288) {
                        service.prepareMedia(clip);
                    }
                    // A short read counts as end of file.
                    if (read < 524288 && !service.newClipLoaded) { // End of File
                        // While a streamed clip is still downloading, wait 2 s and read again from
                        // the same stream position.
                        if (PlayerService.isOnline && clip.byteSofar != clip.fsz) {
                            App.log("PlayerService", "Still downloading, wait and continue");
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                break;
                            }
                            App.log("PlayerService", "Continue");
                            continue;
                        }
                        PlayerService.prepared = true;
                        // Once everything is copied, seeking is allowed up to the full duration
                        // and the player is bound again.
                        PlayerService.lastPosition = (int) clip.dur;
                        fos.flush();
                        fos.close();
                        fis.close();
                        service.prepareMedia(clip);
                        break;
                    }
                }
                // A newer clip or an interrupt ends the loop with the streams still open; after the
                // end of file they are closed already and closing again does nothing.
                fos.close();
                fis.close();
                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }
    }

    protected void reportError(String result) {
        // Errors are logged only if no newer clip was loaded; a null result means success.
        if (!service.newClipLoaded && result != null) {
            Log.e("PlayerService", "Exception thrown when bind player with reason: " + result);
        }
    }
}
