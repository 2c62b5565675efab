/*
 * Sets the TextGuohe text to the guohe string resource followed by GuoheManager's current count,
 * running on the view's thread through post.
 */
package com.peldevo.tingguo.widget;

import com.peldevo.tingguo.R;
import com.peldevo.tingguo.GuoheManager;

class GuoheTextUpdater implements Runnable {
    final TextGuohe textView;
    
    GuoheTextUpdater(TextGuohe textView) {
        this.textView = textView;
    }
    
    @Override
    public void run() {
        textView.setText(R.string.guohe);
        int count = GuoheManager.getInstance().getCount();
        textView.append(String.valueOf(count));
    }
}
