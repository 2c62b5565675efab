/*
 * Plain holder with a single TextView reference named label.
 */
package com.peldevo.tingguo;

import android.widget.TextView;

class TextViewHolder {
    TextView label;
}
