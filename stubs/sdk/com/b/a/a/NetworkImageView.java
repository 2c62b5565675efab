// Stand-in for an image SDK's network image view: setImageUrl loads the image at the URL on the threads ImageLoader
// keeps and shows it; a later URL replaces an earlier one that is still loading.
package com.b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetworkImageView extends ImageView {
    private String url;

    public NetworkImageView(Context context) {
        super(context);
    }

    public void setImageUrl(final String url) {
        this.url = url;
        if (ImageLoader.loader == null) return;
        ImageLoader.loader.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) new Handler(Looper.getMainLooper()).post(() -> {
                    if (url.equals(this.url)) setImageBitmap(bitmap);
                });
            } catch (IOException e) {
                Log.w("NetworkImageView", "image not loaded: " + url, e);
            }
        });
    }
}
