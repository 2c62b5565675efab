/*
 * Gesture callbacks for the main activity in which only flings do anything, and every callback
 * returns false, so no event is reported as consumed. A fling logs its horizontal distance. On
 * view-flow page 0, while a ClipDetailFragment is current, a rightward swipe pops the fragment
 * navigator and refreshes the zhan button.
 */
package com.peldevo.tingguo;

import android.view.MotionEvent;

import com.peldevo.tingguo.widget.SimpleGestureDetector;

class FlingGestureListener implements SimpleGestureDetector.GestureListener {

	final ActivityBase activity;
	
	FlingGestureListener(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Either event can arrive null; then only a log line is written.
		if (e1 == null || e2 == null) {
			App.log("ActivityBase", "onFling: null");
		} else {
			// The distance is end X minus start X, so a positive value means the finger moved
			// right; for example, 150 to 190 gives 40, which passes the check below.
			App.log("ActivityBase", "onFling: dis=" + (e2.getX()-e1.getX()));
			if (activity.viewFlow.getSelectedItemPosition() == 0 && ActivityBase.currentFragment instanceof ClipDetailFragment) {
				// On page 0, a rightward swipe of more than 20 pixels pops the clip detail. This
				// is skipped when isHomeList returns true.
				if ((e2.getX()-e1.getX()) > 20) {
					if (((ClipDetailFragment)ActivityBase.currentFragment).isHomeList()) {
						// do nothing
					} else {
						FragmentNavigator.getInstance().pop();
						// The zhan button is refreshed right after the pop, for the fragment now
						// on top.
						activity.updateZhanButton();
					}
				}
			}
		}
		return false;
	}

}
