/*
 * Reposts itself on the list every 32 ms and shrinks the footer once per run through
 * OverscrollListView's collapse step, until one of its stop conditions holds.
 */
package com.peldevo.tingguo.widget;

import android.util.Log;

/**
 * Shrinks the overscrolled footer back to its initial height step by step.
 */
class FooterCollapseRunnable implements Runnable {
    /**
     * Reads and writes the list's package-visible footer fields directly.
     */
    final OverscrollListView list;
    
    FooterCollapseRunnable(OverscrollListView list) {
        this.list = list;
    }
    
    @Override
    public void run() {
        // Stops when the list has no children, the footer is back at its resting height, or a
        // touch starts.
        if(list.getChildAt(0) != null && list.footerHeight > list.initFooterHeight && !list.footerTouching) {
            // Shrinks only the excess, e.g. resting 100 and current 180 gives an excess of 80,
            // which becomes 40, so 140.
            list.setFooterHeight( OverscrollListView.computeCollapseStep( list.footerHeight - list.initFooterHeight) + list.initFooterHeight );
            // Logs each step at error level.
            Log.e("OverscrollListView", "footerHeight " + list.footerHeight + " > initFooterHeight " + list.initFooterHeight + " in " + this);
            // The repost sits inside the if, so the first run that fails the check ends the loop
            // for good; collapsing again needs a fresh post.
            list.postDelayed(this, 32);
        }
    }
}
