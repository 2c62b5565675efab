/*
 * Reads the active network from ConnectivityManager to answer two questions: is it connected, and
 * is it mobile. Also derives a file name and a host from a URL with Uri.
 */
package com.peldevo.tingguo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.peldevo.tingguo.App;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        // Null when no network is active; both checks treat that as false.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(App.instance);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks only the type, not the connection state.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The downloaded file's name: the URL's path without the host, so a URL moved to another host
     * keeps its file, e.g. http://h/tinggo/a/1.mp3 gives tinggo_a_1.mp3.
     */
    public static String urlToFileName(String url) {
        // replaceFirst strips just one leading slash, then every remaining slash becomes an
        // underscore. The query is not part of getPath, so it never reaches the name.
        return Uri.parse(url).getPath().replaceFirst("^/", "").replace('/', '_');
    }

    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }
}
