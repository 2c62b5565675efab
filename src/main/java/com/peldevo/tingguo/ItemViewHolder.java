/*
 * Plain holder of a row's root view, title, subtitle and icon.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    View rootView;
    TextView titleText;
    TextView subtitleText;
    ImageView icon;
}
