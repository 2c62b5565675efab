/*
 * Keeps one row menu open in a TingListFragment through the static selectedPosition and
 * activeMenuView, which all listener instances share. A finished animation collapses the row
 * recorded there by menuHeight, then records its own position and view.
 */
package com.peldevo.tingguo;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.peldevo.tingguo.widget.animation.CollapseAnimation;

/**
 * Runs when a row's menu animation ends. It collapses the previously open menu, then records this
 * row as the one whose menu is now open.
 */
class MenuExpandListener implements Animation.AnimationListener {

	final TingListFragment fragment;
	/**
	 * List position of this listener's row. It becomes selectedPosition when the animation ends.
	 */
	private final int position;
	private final View view;
	MenuExpandListener(TingListFragment tingListFragment, int pos, View view) {
		this.fragment = tingListFragment;
		this.position = pos;
		this.view = view;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Log.e("Marlo", "posOfMenu: " + TingListFragment.selectedPosition);
		// collapse the menu that is open now before the new one is remembered
		if (TingListFragment.selectedPosition != -1) {
			// A selectedPosition of -1 means no menu is open. Any other value is looked up as a
			// list position.
			final View contentView = ((TingListView)fragment.getListView()).getChildAtPosition(TingListFragment.selectedPosition)
					.findViewById(R.id.detailItemMain);
			CollapseAnimation collapse = new CollapseAnimation(contentView,
					fragment.menuHeight);
			collapse.reverse();
			contentView.startAnimation(collapse);
		}
		// Recorded after the collapse has started, so the check above saw the previously open row
		// and not this one.
		TingListFragment.selectedPosition = position;
		TingListFragment.activeMenuView = view;
	}

}
