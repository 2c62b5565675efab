// Stand-in for an image SDK's set-up and release: keeps the threads that NetworkImageView loads its images on, while at
// least one activity that set it up is alive.
package com.b.a.a;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    static ExecutorService loader;
    private static int users;

    public static synchronized void init(Activity activity, Object config) {
        if (users++ == 0) loader = Executors.newFixedThreadPool(2);
    }

    public static synchronized void destroy(Activity activity) {
        if (users > 0 && --users == 0) {
            loader.shutdownNow();
            loader = null;
        }
    }
}
