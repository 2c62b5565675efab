/*
 * Shrinks the list's header overscroll by one computeCollapseStep every 32 ms while it is
 * untouched. Once the height reaches 0 or a down sets headerTouching, it restores the footer to
 * its initial height.
 */
package com.peldevo.tingguo.widget;

class HeaderCollapseRunnable implements Runnable {
    final OverscrollListView list;
    
    HeaderCollapseRunnable(OverscrollListView list) {
        this.list = list;
    }
    
    @Override
    public void run() {
        if(list.headerHeight > 0 && !list.headerTouching) {
            list.setHeaderHeight(OverscrollListView.computeCollapseStep(list.headerHeight));
            list.postDelayed(this, 32);
        } else {
            list.setFooterHeight(list.initFooterHeight);
        }
    }
}
