/*
 * Turns a stream of MotionEvents passed to onTouchEvent into taps, show-presses, long presses,
 * scrolls, flings and double taps, reported to a GestureListener and an optional
 * DoubleTapListener. Timed events go through an internal Handler. A down schedules message 1 (show
 * press) after the tap timeout and message 2 (long press) after the tap and long-press timeouts,
 * and with a double-tap listener it also schedules message 3 (single tap confirmed) after the
 * double-tap timeout. Movement past the slop, up and cancel remove some or all of these. The last
 * down and the last up are kept as copies and recycled when replaced, and the velocity tracker
 * lives from the first event until up or cancel.
 */
package com.peldevo.tingguo.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class SimpleGestureDetector {
    public interface GestureListener {
        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public interface DoubleTapListener {
        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        boolean onDoubleTapEvent(MotionEvent e);
    }

    private final Handler handler;
    private final GestureListener listener;
    private DoubleTapListener doubleTapListener;
    private boolean longpressEnabled;
    private boolean ignoreMultiTouch;
    private boolean inDoubleTap;
    private boolean longPressed;
    private float lastFocusX;
    private float lastFocusY;
    /**
     * Both slops are squared so they can be compared with squared distances without a square root.
     */
    private int touchSlopSquared;
    private int doubleTapSlopSquared;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * A tap whose finger moved more than 20 px from its down, the square root of 400, cannot begin
     * a double tap.
     */
    private int maxTapMoveSquared = 400;

    /**
     * True from down until up or cancel; message 3 confirms a single tap only once this is false.
     */
    private boolean stillDown;

    /**
     * Cleared by a move past maxTapMoveSquared or by cancel, and checked by isConsideredDoubleTap.
     */
    private boolean maybeTap;
    /**
     * True until movement passes the touch slop; on up it decides between a tap and a fling.
     */
    private boolean alwaysInTapRegion;
    private VelocityTracker velocityTracker;

    /**
     * The down copy outlives its up so the next down can be compared with it for a double tap.
     */
    private MotionEvent currentDown;
    private MotionEvent previousUp;

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * The one-argument form runs on the supplied handler's Looper; the no-argument form binds to
     * the constructing thread's Looper.
     */
    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listener.onShowPress(currentDown);
                    break;

                case 2:
                    dispatchLongPress();
                    break;

                case 3:
                    if (doubleTapListener != null) {
                        // Nothing is confirmed while a finger is still down.
                        if (!stillDown) {
                            doubleTapListener.onSingleTapConfirmed(currentDown);
                        }
                    }
                    break;

                default:
                    // Only messages 1 to 3 are ever sent, so any other what throws.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Creates a gesture detector with the supplied listener.
     * 
     * @param context
     * @param listener
     * @throws NullPointerException if {@code listener} is null.
     */
    public SimpleGestureDetector(Context context, GestureListener listener) {
        this(context, listener, null);
    }

    /**
     * Creates a gesture detector with the supplied listener that runs deferred events on the
     * thread associated with the supplied {@link android.os.Handler}.
     * 
     * @param context
     * @param listener
     * @param handler the handler to use
     * @throws NullPointerException if {@code listener} is null.
     */
    public SimpleGestureDetector(Context context, GestureListener listener, Handler handler) {
        // Multi-touch is ignored only with a non-null context whose target SDK is at least FROYO.
        this(context, listener, handler, context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO);
    }

    public SimpleGestureDetector(Context context, GestureListener listener, Handler handler, boolean ignoreMultiTouch) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        // A listener that implements both interfaces also receives double-tap callbacks.
        if (listener instanceof DoubleTapListener) {
            setDoubleTapListener((DoubleTapListener)listener);
        }
        init(context, ignoreMultiTouch);
    }

    private void init(Context context, boolean ignoreMultiTouch) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        this.longpressEnabled = true;
        this.ignoreMultiTouch = ignoreMultiTouch;

        int touchSlop, doubleTapSlop;
        // Without a context, unscaled static values and a fixed double-tap slop of 200 are used.
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = 200;
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        touchSlopSquared = touchSlop * touchSlop;
        doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Sets the listener which will be called for double-tap and related gestures.
     * 
     * @param onDoubleTapListener the listener invoked for all the callbacks, or null to stop
     *            listening for double-tap gestures.
     */
    public void setDoubleTapListener(DoubleTapListener onDoubleTapListener) {
        doubleTapListener = onDoubleTapListener;
    }

    /**
     * Analyzes the given motion event and if applicable triggers the appropriate callbacks on the
     * {@link GestureListener} supplied.
     * 
     * @param ev The current motion event.
     * @return true if the listener consumed the event, else false.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // A move without a recorded down starts a new gesture. The down stays recorded after its
        // up for the double tap, so a down whose gesture has ended counts as none here.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && (currentDown == null
                || (previousUp != null && previousUp.getDownTime() == currentDown.getDownTime()))) {
        	action = MotionEvent.ACTION_DOWN;
        }
        
        final float y = ev.getY();
        final float x = ev.getX();

        // Obtained lazily because up and cancel recycle the tracker and set it to null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // With ignoreMultiTouch, a second finger cancels the whole gesture.
                if (ignoreMultiTouch)
                    cancel();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (ignoreMultiTouch && ev.getPointerCount() == 2) {
                    // Focus moves to the pointer that stays, index 1 when index 0 lifts and 0
                    // otherwise, and the velocity tracker restarts from there.
                    final int pointerIndex = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
                    lastFocusX = ev.getX(pointerIndex);
                    lastFocusY = ev.getY(pointerIndex);

                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                boolean hadTapMessage = false;
                if (doubleTapListener != null) {
                    // A pending message 3 means the previous tap's up was recent enough. It is
                    // removed either way, and a new one is scheduled unless this down completes a
                    // double tap.
                    hadTapMessage = handler.hasMessages(3);
                    if (hadTapMessage)
                        handler.removeMessages(3);
                    if ((currentDown != null) && (previousUp != null) && hadTapMessage && isConsideredDoubleTap(currentDown, previousUp, ev)) {
                        inDoubleTap = true;
                        // currentDown still holds the first tap's down here, so onDoubleTap gets
                        // that event and onDoubleTapEvent gets the second down.
                        handled |= doubleTapListener.onDoubleTap(currentDown);
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else {
                        handler.sendEmptyMessageDelayed(3, SimpleGestureDetector.doubleTapTimeout);
                    }
                }
                lastFocusX = x;
                lastFocusY = y;
                if (currentDown != null)
                    currentDown.recycle();
                // The caller's event may be recycled after dispatch, so a copy is kept and the
                // previous copy is recycled first.
                currentDown = MotionEvent.obtain(ev);
                alwaysInTapRegion = true;
                maybeTap = true;
                stillDown = true;
                longPressed = false;
                if (longpressEnabled) {
                    handler.removeMessages(2);
                    // Example: tap timeout 100 and long-press timeout 500 with a down at 10000
                    // fire the long press at 10600 uptime.
                    handler.sendEmptyMessageAtTime(2, currentDown.getDownTime() + SimpleGestureDetector.tapTimeout + SimpleGestureDetector.longPressTimeout);
                }
                handler.sendEmptyMessageAtTime(1, currentDown.getDownTime() + SimpleGestureDetector.tapTimeout);
                handled |= listener.onDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press, or while several pointers are down with ignoreMultiTouch,
                // moves are dropped and false is returned.
                if (longPressed || (ignoreMultiTouch && ev.getPointerCount() > 1)) {
                    return false;
                }
                // The previous focus minus the current position, so the distances are positive
                // when the finger moves left or up.
                final float scrollX = lastFocusX - x;
                final float scrollY = lastFocusY - y;
                if (inDoubleTap)
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                else if (alwaysInTapRegion) {
                    int deltaX = (int)(x - currentDown.getX());
                    int deltaY = (int)(y - currentDown.getY());
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // Example: a slop of 8 squares to 64, and a move of (6, 6) gives 72, which
                    // starts scrolling. The first onScroll covers the whole move from the down
                    // point, and the tap region is left for good, cancelling the pending show
                    // press, long press and tap confirmation.
                    if (distance > touchSlopSquared) {
                        handled = listener.onScroll(currentDown, ev, scrollX, scrollY);
                        lastFocusX = x;
                        lastFocusY = y;
                        alwaysInTapRegion = false;
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    }
                    if (distance > maxTapMoveSquared)
                        maybeTap = false;
                } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                    handled = listener.onScroll(currentDown, ev, scrollX, scrollY);
                    lastFocusX = x;
                    lastFocusY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (longPressed) {
                    handler.removeMessages(3);
                    longPressed = false;
                } else if (alwaysInTapRegion) {
                    handled = listener.onSingleTapUp(ev);
                } else {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity; a fling
                    // needs either axis above the minimum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();

                    if ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity))
                        handled = listener.onFling(currentDown, ev, velocityX, velocityY);
                }
                if (previousUp != null)
                    previousUp.recycle();

                previousUp = currentUpEvent;
                velocityTracker.recycle();
                velocityTracker = null;
                inDoubleTap = false;
                // Message 3 is left pending, so a single tap can still be confirmed if no second
                // down arrives in time.
                handler.removeMessages(1);
                handler.removeMessages(2);
                break;

            case MotionEvent.ACTION_CANCEL:
                cancel();
        }

        return handled;
    }

    private void cancel() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        // cancel is called only from onTouchEvent after the tracker has been obtained, so it is
        // not null here.
        velocityTracker.recycle();
        velocityTracker = null;
        inDoubleTap = false;
        stillDown = false;
        alwaysInTapRegion = false;
        maybeTap = false;
        if (longPressed)
            longPressed = false;
    }

    /**
     * @return true if the second down counts as a double tap after the first tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // A first tap that moved too far, or a gesture that was cancelled, never begins a double
        // tap.
        if (!maybeTap) {
            return false;
        }
        // The gap is measured from the first up to the second down.
        if (secondDown.getEventTime() - firstUp.getEventTime() > SimpleGestureDetector.doubleTapTimeout) {
            return false;
        }
        // Coordinates are truncated before subtracting. Example: a slop of 100 squares to 10000,
        // and deltas of 60 and 70 give 8500, which counts as a double tap.
        int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
        int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared);
    }

    private void dispatchLongPress() {
        // longPressed is set before the callback, so later moves are dropped and the up skips tap
        // and fling handling.
        handler.removeMessages(3);
        longPressed = true;
        listener.onLongPress(currentDown);
    }
}
