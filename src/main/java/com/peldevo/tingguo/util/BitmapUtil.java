/*
 * Encodes a bitmap into an in-memory PNG.
 */
package com.peldevo.tingguo.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** The bitmap as PNG bytes; recycles it when asked. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. Encoding happens before recycle,
        // which frees the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
