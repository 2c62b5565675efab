/*
 * Builds every page up front and keeps each one as a child. Selection only toggles visibility, so
 * page state survives switching. dispatchTouchEvent watches each gesture on its way to the
 * children: it records the down position, and on release compares the horizontal travel with a
 * third of the width, unless a child asked not to be intercepted during that gesture. The listener
 * hears every selection, including the initial one from setAdapter.
 */
package com.peldevo.tingguo.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.peldevo.tingguo.widget.SimpleGestureDetector;

/**
 * Holds one view per adapter position and shows the selected one. A horizontal swipe over a third
 * of the width moves to the next or previous page; every touch is also handed to the gesture
 * detector.
 */
public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private int selected;
    private ViewSwitchListener switchListener;
    private SimpleGestureDetector gestureDetector;
    private float downX;
    private boolean childDrags;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        removeAllViews();
        // getView gets a null convertView, so each view is new. The adapter is not kept, so later
        // data changes need another setAdapter call.
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // There is no range check: a position outside the children hides all of them and gives the
        // listener a null view from getChildAt.
        setSelection(initialPosition);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    public void setGestureDetector(SimpleGestureDetector detector) {
        gestureDetector = detector;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public void setSelection(int position) {
        // The listener is called even when the position does not change.
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        if (switchListener != null) {
            switchListener.onSwitched(getChildAt(position), position);
        }
    }

    public void showNext() {
        // Stops at the last page; there is no wrap-around.
        if (selected < getChildCount() - 1) {
            setSelection(selected + 1);
        }
    }

    public void showPrevious() {
        if (selected > 0) {
            setSelection(selected - 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector sees every event, including ones that end in a page switch.
            gestureDetector.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Reset on each down, so a child's disallow request affects only its own gesture.
            childDrags = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !childDrags) {
            float dx = ev.getX() - downX;
            // getWidth() / 3 is integer division. At 900 pixels the threshold is 300: releasing
            // 350 pixels left of the down point shows the next page, while 200 does nothing.
            if (dx < -getWidth() / 3) {
                showNext();
            } else if (dx > getWidth() / 3) {
                showPrevious();
            }
        }
        // Children still receive the event, and a page switch does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    /** A child that keeps the touch for itself (a scrolling list, a seek bar) keeps its swipe too. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // OR-ed, so a later request with false in the same gesture does not clear the flag.
        childDrags |= disallow;
        super.requestDisallowInterceptTouchEvent(disallow);
    }
}
