/*
 * A ListView that shows stretchy overscroll by resizing an empty header view and an empty footer
 * view. On each move past touch slop, dispatchTouchEvent dampens the distance from the touch start
 * and uses it as the header height when the list is at its top, or adds it to the footer's resting
 * height when at the bottom. On up, releaseOverscroll posts collapse runnables that shrink the
 * heights step by step while no new down arrives. The footer's resting height, initFooterHeight,
 * is computed on the first draw so the footer fills any space below short content, and it is
 * recomputed after each data change. Every height change is reported first to the registered
 * HeightListeners.
 */
package com.peldevo.tingguo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.peldevo.tingguo.R;

import java.util.ArrayList;

public class OverscrollListView extends ListView {
	
    static boolean logEnabled = false;
    
    private View headerView = null;
    private View footerView = null;
    private float touchStartY = 0.0f;
    private float lastTouchY = 0.0f;
    private boolean headerScrolled = false;
    private boolean footerScrolled = false;
    private int layoutBottom;
    
    private RefreshListener refreshListener = null;
    /**
     * Kept free of duplicates by addHeightListener; each listener is told the new height before
     * the header or footer applies it.
     */
    private final ArrayList<HeightListener> heightListeners = new ArrayList<HeightListener>();
    
    /**
     * Set true on every down and cleared by releaseOverscroll; HeaderCollapseRunnable keeps
     * shrinking only while headerTouching is false.
     */
    boolean headerTouching = false;
    boolean footerTouching = false;
    
    int headerHeight = 0;
    int footerHeight = 0;
    /**
     * Integer.MIN_VALUE means the resting footer height has not been computed yet; drawChild fills
     * it in.
     */
    int initFooterHeight = Integer.MIN_VALUE;
    
    int pullOffset = 0;
    int pullThreshold = 50;
    
    /**
     * Set by handleDataChanged and consumed by the next drawChild call.
     */
    private boolean pendingReset = false;
    
    // Bind super constructors
    public OverscrollListView(Context context) {
        super(context);
        initViews();
    }

    public OverscrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OverscrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    // Overrides
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Calculate the necessary footer padding on the first draw
        if( initFooterHeight == Integer.MIN_VALUE && headerHeight == 0) {
        	// If items run past the last visible position, nothing needs filling and the resting
        	// footer height is 0. Otherwise, when the footer is drawn, it is sized to reach the
        	// list's bottom: layoutBottom 800, footer top 500, scrollY 0 gives 300.
        	if (getLastVisiblePosition() + 1 < getAdapter().getCount()) {
        		initFooterHeight = 0;
    			setFooterHeight(initFooterHeight);
        	} else if (child == footerView) {
                int footerHeight = layoutBottom - footerView.getTop() + getScrollY();
                if(footerHeight < 0) footerHeight = 0;
                initFooterHeight = footerHeight; 
                setFooterHeight(initFooterHeight);
        	}
        }
        
        // After a data change, recompute initFooterHeight on the next draw
        if(pendingReset) {
            // This runs after the block above, so the recomputation happens on a later drawChild
            // call, possibly in the same pass.
            initFooterHeight = Integer.MIN_VALUE;
            pendingReset = false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
    
    @Override
    protected void handleDataChanged() {
        // The footer height is reset on the next draw
        super.handleDataChanged();
        pendingReset = true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // layoutBottom changes only when the bounds change. It is the list's own height, in the
        // coordinates of its children, where drawChild compares it with the footer's top.
        if( changed ) {
            layoutBottom = bottom - top;
        }
    }
    
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    
    public void addHeightListener(HeightListener heightListener) {
        // Checked with equals, so adding the same listener twice has no effect.
        if(!heightListeners.contains(heightListener)) {
            heightListeners.add(heightListener);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN :
            // Every down counts as touching the header and the footer, which stops a running
            // HeaderCollapseRunnable or FooterCollapseRunnable.
            headerTouching = true;
            footerTouching = true;
            touchStartY = ev.getY();
            lastTouchY = touchStartY;
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public void resetHeights() {
        // Applies at once, with no animation; the footer is only ever shrunk back to its resting
        // height here, never grown.
        if(headerHeight != 0) setHeaderHeight(0);
        if(footerHeight > initFooterHeight) setFooterHeight(initFooterHeight);
    }
    
    public void releaseOverscroll() {
        // Clearing the touching flag before posting lets the collapse run; a new down sets it
        // again and stops it.
        if(headerHeight != 0) {
    		headerTouching = false;
            postDelayed(new HeaderCollapseRunnable(this), 32);
        }
        
        if(footerHeight > initFooterHeight) {
        	footerTouching = false;
        	postDelayed(new FooterCollapseRunnable(this), 32);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            	// Clearing the scrolled flags lets the next drag rebase or restart tracking once
            	// again.
            	releaseOverscroll();
                headerScrolled = false;
                footerScrolled = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * Use this method to transform an input drag delta to a dampened delta.
     * 
     * @param y Input drag delta to be dampened.
     * @return int Dampened delta.
     */
    public static int dampenDragDelta(int y) {
        // Piecewise dampening of the magnitude, with the sign kept: below 10 it is unchanged,
        // below 40 half the excess over 10 is kept, below 80 a third of the excess over 40, and
        // above that a quarter of the excess over 80. Examples: 30 gives 20, -30 gives -20, 100
        // gives 85.
        boolean dragUp = false;
        if(y < 0) {
            y = -y;
            dragUp = true;
        }
        if(y < 10) {
            // Do nothing to y
        } else if(y < 40) {
            y = ((y - 10) / 2) + 10;
        } else if(y < 80) {
        	y = ((y - 40) / 3) + 40;
        } else {
        	y = ((y - 80) / 4) + 80;
        }
        if(dragUp) y = -y;
        return y;
    }
    
    /**
     * Computes the next, smaller height of a collapsing header or footer
     * overscroll.
     * 
     * @param y Current height.
     * @return int Next height.
     */
    public static int computeCollapseStep(int y) {
        // Each call shrinks the height by a ratio that eases off as it gets smaller. Starting from
        // 100 it goes 50, 27, 18, 12, 8, 5, 2, 0, and negative input gives 0.
        if(y < 10) {
        	final int collapseDiff = 3;
        	final int diff = y - collapseDiff;
        	
            y = diff < 0 ? 0 : diff;
        } else if(y < 40) {
            y = (int)(y / 1.5);
        } else if(y < 80) {
            y = (int)(y / 1.8);
        } else {
        	y = y / 2;
        }
        return y;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int childCount = getChildCount();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        boolean retVal = false;
        
        if(childCount != 0) {
            switch (actionCode) {
                case MotionEvent.ACTION_MOVE:
                    // lastDy, the step since the previous move, chooses the direction; y, the
                    // dampened total since touchStartY, becomes the height.
                    float lastDy = ev.getY() - lastTouchY;
                    int y = (int)(ev.getY() - touchStartY);
                    y = dampenDragDelta(y);
                    
                    // Heights change only once the total drag passes the touch slop, but
                    // lastTouchY is still updated below on every move.
                    if (Math.abs(touchStartY - ev.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
	                    if(lastDy > 0) {
	                        // Dragging down or at top
	                        if(getChildAt(0).getTop() == 0) {
	                        	setHeaderHeight(y);
	                            headerScrolled = false;
	                        }
	                        if(headerHeight > 0) {
	                            // Do nothing
	                        } else if(getChildAt(childCount - 1).getBottom() == 0) {
	                            // At bottom of list
	                        	setFooterHeight(initFooterHeight + y);
	                            if( getChildAt( childCount - 2 ) != null &&
	                                getChildAt(childCount - 1).getBottom() <= 1 &&
	                                !footerScrolled ) {
	                                // Release the scroll monitor
	                                ev.setAction(MotionEvent.ACTION_DOWN);
	                                footerScrolled = true;
	                            }
	                        }
	                    } else if(lastDy < 0) {
	                        // Dragging back up while the header is stretched shrinks it along with
	                        // the smaller y.
	                        if(headerHeight > 0) {
	                        	setHeaderHeight(y);
	                            // Once the list has scrolled past the header, the header is
	                            // dropped to 0 and the start point is rebased, so later moves
	                            // measure from here.
	                            if(getFirstVisiblePosition() > 0 && !headerScrolled) {
	                                // Release the scroll monitor
	                                ev.setAction(MotionEvent.ACTION_DOWN);
	                                setHeaderHeight(0);
	                                touchStartY = ev.getY();
	                                headerScrolled = true;
	                            }
	                        } else if(getLastVisiblePosition() + 1 == getAdapter().getCount()) {
	                            // At bottom of list
	                            if(getChildAt(getChildCount() - 1).getBottom() >= getHeight()) {
		                            // Upward drags give a negative y, so it is negated to grow the
		                            // footer: a resting height of 0 and a 30 px drag give 20.
		                            y = -y;
		                        	setFooterHeight(initFooterHeight + y);
		                            footerScrolled = false;
	                            }
	                        }
	                    }
                    }
                    lastTouchY = ev.getY();
                    break;
            }
        }
        
        try {
        	// Any exception from ListView's own dispatch is caught and the event is reported as
        	// unhandled.
        	retVal = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        	retVal = false;
        }
        return retVal;
    }
    
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Position 0 is the header and the last position is the footer; both clicks are consumed,
        // and other positions are shifted down by one to count from the first data item.
        if(position == 0 || position == getAdapter().getCount() - 1) {
            // header or footer was clicked
            return true;
        }
        return super.performItemClick(view, position - 1, id);
    }
    
    // Private methods
    
    private void initViews() {
        headerView = new View(getContext());
        footerView = new View(getContext());
        footerView.setBackgroundColor(getResources().getColor(R.color.none));
        setHeaderHeight(0);
        setFooterHeight(0);
        addHeaderView(headerView);
        // Added with no data and as not selectable.
        addFooterView(footerView, null, false);
        setFooterDividersEnabled(true);
        requestLayout();
    }
    
    // Setters
    
    final void setHeaderHeight(int height) {
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)headerView.getLayoutParams();
        // The params are null until the first set, so default ones are made then.
        if(layoutParams == null) layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        
        // Listeners run before headerHeight is updated, so during the callback it still holds the
        // old height.
        for(HeightListener heightListener : heightListeners) {
            heightListener.onHeightChanged(this, height);
        }
        layoutParams.height = height;
        headerHeight = height;
        headerView.setLayoutParams(layoutParams);
    }
    
    public void setFooterHeight(int height) {
        footerView.setVisibility(View.VISIBLE);
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)footerView.getLayoutParams();
        if(layoutParams == null) 
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        
        for(HeightListener heightListener : heightListeners) {
            heightListener.onHeightChanged(this, height);
        }
        
        layoutParams.height = height;
        
        // Once the resting height is known, a footer height other than it makes the list scroll so
        // the rectangle from the footer's top down to that height is on screen.
        if( initFooterHeight >= 0 && height != initFooterHeight ) {
            // Keep the footer area on screen
            Rect rect = new Rect(0,0,1,0);
            rect.bottom = height;
            requestChildRectangleOnScreen(footerView, rect, false);
        }
        
        // Use the gray background while the footer is collapsed
        if( height <= 1 ) {
            footerView.setBackgroundResource(R.color.gray);
        } else {
            footerView.setBackgroundResource(R.color.none);
        }
        
        // Stored from the params, after the listeners have seen the new height.
        footerHeight = layoutParams.height;
        footerView.setLayoutParams(layoutParams);
    }
    
    // Interfaces
    
    public interface HeightListener {
        /**
         * Called for both header and footer changes with only the new height, so the two cannot be
         * told apart.
         */
        void onHeightChanged(OverscrollListView scrollView, int newHeight);
    }
    
    public interface RefreshListener {
    }
}
