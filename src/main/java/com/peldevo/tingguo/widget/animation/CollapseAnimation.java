/*
 * An Animation that moves one view's top margin from its value at construction to a target over
 * 200 ms, requesting layout on every frame.
 */
package com.peldevo.tingguo.widget.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a row's menu in over the row's main view: the main view's top margin goes up by the
 * menu's height, pulling the menu placed below it into the row. reverse() slides it back.
 */
public class CollapseAnimation extends Animation {
    private final View view;
    private final ViewGroup.MarginLayoutParams params;
    private final int from;
    private int to;

    public CollapseAnimation(View view, View menu) {
        // measure(0, 0) asks for an unspecified size in both directions, so the menu reports its
        // natural height even before it has been laid out.
        this(view, measuredHeight(menu));
    }

    public CollapseAnimation(View view, int menuHeight) {
        setDuration(200);
        this.view = view;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // from is fixed here, so after reverse the animation runs from this starting margin to 0,
        // not from the current margin.
        from = params.topMargin;
        to = -menuHeight;
    }

    private static int measuredHeight(View menu) {
        menu.measure(0, 0);
        return menu.getMeasuredHeight();
    }

    public void reverse() {
        to = 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With from 0, a menu height of 120 and half the time gone, topMargin is -60.
        params.topMargin = from + (int) ((to - from) * interpolatedTime);
        view.requestLayout();
    }
}
