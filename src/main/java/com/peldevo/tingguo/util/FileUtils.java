/*
 * Maps download URLs to files in the app's external download folder, and reports the free space
 * there.
 */
package com.peldevo.tingguo.util;

import java.io.File;

import com.peldevo.tingguo.App;

public class FileUtils {

    /** The download folder's name under the app's external files dir (getExternalFilesDir). */
    public static final String DOWNLOAD_DIR = "download";

    public static File getLocalFile(String url) {
        // The same URL always gives the same file, so a partial download is found again at its old
        // path.
        return new File(App.instance.getExternalFilesDir(DOWNLOAD_DIR), NetworkUtils.urlToFileName(url));
    }

    /** Free bytes where downloads are stored. */
    public static long getAvailableStorage() {
        return App.instance.getExternalFilesDir(DOWNLOAD_DIR).getUsableSpace();
    }
}
