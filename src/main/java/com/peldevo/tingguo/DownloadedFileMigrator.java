package com.peldevo.tingguo;

import com.peldevo.tingguo.util.FileUtils;
import com.peldevo.tingguo.util.NetworkUtils;

import java.io.File;
import java.util.List;

/*package*/class DownloadedFileMigrator implements Runnable {

    final TingDatabase database;

    DownloadedFileMigrator(TingDatabase tingDatabase) {
        database = tingDatabase;
    }

    /**
     * Renames each downloaded file to the name derived from its cont_url. Both files are in the
     * same external download directory, so only the name changes.
     */
    @Override
    public void run() {
        // Get all downloaded clips
        List<TingClip> downloadedClips = TingListManager.getInstance()
                .getClipsFromTable("downloaded");

        // Migrate one by one
        for (TingClip clip : downloadedClips) {
            // Change download file name
            String newFileName = NetworkUtils.urlToFileName(clip.cont_url);

            File oldFile = new File(App.instance
                    .getExternalFilesDir(FileUtils.DOWNLOAD_DIR),
                    clip.discPath);

            File newFile = new File(App.instance
                    .getExternalFilesDir(FileUtils.DOWNLOAD_DIR),
                    newFileName);

            // A failed rename keeps the old name in the database.
            if (!oldFile.renameTo(newFile)) {
                continue;
            }

            // Update file name in database
            clip.discPath = newFileName;
            // The row is saved after the rename, carrying the new name from urlToFileName.
            clip.saveDownloadDB();
        }
    }
}
