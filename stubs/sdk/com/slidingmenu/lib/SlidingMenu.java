// Stand-in for the SlidingMenu library's view: a FrameLayout with the menu (behind) under the content (above), a
// shadow strip at the content's left edge. Opening slides the content right until only the behind offset of it
// stays in view; with TOUCHMODE_FULLSCREEN a rightward drag on the content opens it, and a leftward drag or a tap on
// the visible content closes it. The behind view follows at the behind scroll scale.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Called when the menu closes. */
    public interface OnCloseListener {
        void onClose();
    }

    /** Called when the menu opens. */
    public interface OnOpenListener {
        void onOpen();
    }

    private final View shadow;
    private final int slop;
    private View behind, above;
    private int behindOffset, touchModeAbove;
    private float scrollScale, downX, downY;
    private boolean open, slidingEnabled = true;
    private OnCloseListener closeListener;
    private OnOpenListener openListener;

    public SlidingMenu(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadow = new View(context);
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    /** Puts the content view above the menu. */
    public void setContent(View view) {
        removeView(above);
        above = view;
        addView(view);
    }

    /** Puts the menu view under the content, hidden until the menu opens. */
    public void setMenu(View view) {
        removeView(behind);
        behind = view;
        view.setVisibility(INVISIBLE);
        addView(view, 0);
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.setTranslationX(-shadow.getLayoutParams().width);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Only LEFT is laid out. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindScrollScale(float scale) {
        scrollScale = scale;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** Allows or stops opening the menu; closing always works. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Whether the menu is showing. */
    public boolean isMenuShowing() {
        return open;
    }

    /** Opens the menu when it is closed (if sliding is enabled), else closes it. */
    public void toggle() {
        if (!open && !slidingEnabled) return;
        open = !open;
        int distance = getWidth() - behindOffset;
        if (open && behind.getVisibility() != VISIBLE) {
            behind.setTranslationX(-distance * scrollScale);
            behind.setVisibility(VISIBLE);
        }
        behind.animate().translationX(open ? 0 : -distance * scrollScale);
        shadow.animate().translationX((open ? distance : 0) - shadow.getLayoutParams().width);
        above.animate().translationX(open ? distance : 0).withEndAction(() -> {
            if (!open) behind.setVisibility(INVISIBLE);
        });
        if (open && openListener != null) openListener.onOpen();
        if (!open && closeListener != null) closeListener.onClose();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu is as wide as the part of the screen the content leaves when open.
        if (behind != null) ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            // While open, touches on the visible content are the menu's.
            return open && downX >= above.getTranslationX();
        }
        float dx = e.getX() - downX;
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > slop
                && Math.abs(dx) > Math.abs(e.getY() - downY) && (open ? dx < 0 : opensByTouch() && dx > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dx = e.getX() - downX;
        if (e.getActionMasked() == MotionEvent.ACTION_UP
                && (open ? dx < -slop || downX >= above.getTranslationX() : opensByTouch() && dx > slop)) {
            toggle();
        }
        return true;
    }

    private boolean opensByTouch() {
        // Only TOUCHMODE_FULLSCREEN opens by drag here; in the SlidingMenu library the default
        // margin mode opens on a drag from the left edge.
        return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
    }
}
