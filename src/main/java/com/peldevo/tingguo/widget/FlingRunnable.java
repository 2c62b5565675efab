/*
 * Steps the OverScrollView's scroller, scrolls vertically to its current Y, and posts itself again
 * until the scroller finishes.
 */
package com.peldevo.tingguo.widget;

class FlingRunnable implements Runnable {
    final OverScrollView overScrollView;
    
    FlingRunnable(OverScrollView overScrollView) {
        this.overScrollView = overScrollView;
    }

    @Override
    public void run() {
        overScrollView.scroller.computeScrollOffset();
        overScrollView.scrollTo(0, overScrollView.scroller.getCurrY());
        
        if (!overScrollView.scroller.isFinished()){
            overScrollView.post(this);
        }
    }
}
