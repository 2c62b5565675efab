/*
 * Plain holder of one clip row's views: title, duration and subtitle text, the playing, waiting,
 * new and delete images, prepare and download progress bars, download button and root view.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ClipViewHolder {
    TextView titleText;
    TextView durationText;
    ImageView playingImage;
    ProgressBar prepareProgress;
    ImageView waitingImage;
    ImageView newImage;
    ProgressBar downloadProgress;
    Button downloadButton;
    TextView subtitleText;
    View itemView;
    ImageView deleteImage;
}
