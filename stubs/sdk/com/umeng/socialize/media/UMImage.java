// Stand-in for the Umeng social SDK: an image attached to posts (a drawable resource).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
