package com.peldevo.tingguo.widget;

/**
 * Scrolls the view to the top padding of its content view.
 */
class ScrollToTopRunnable implements Runnable {
    final OverScrollView overScrollView;
    
    ScrollToTopRunnable(OverScrollView overScrollView) {
        this.overScrollView = overScrollView;
    }

    @Override
    public void run() {
        // The horizontal position is always reset to 0.
        overScrollView.scrollTo(0, overScrollView.contentView.getPaddingTop());
    }
}
