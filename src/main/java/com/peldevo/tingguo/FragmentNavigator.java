/*
 * Keeps a separate back stack of fragment tags, titles and list positions for each menu index, and
 * swaps fragments in one container to match. init supplies the activity, the container and the
 * title view, and select picks or creates the state for a menu index. push, pop and showCurrent
 * then act on that current state, committing transactions and refreshing the title. Fragments
 * pushed under homeTag are kept and reused on pop, while other entries are rebuilt as
 * ClipDetailFragment from their saved title, tag and position. A single lazily created instance
 * holds all the states.
 */
package com.peldevo.tingguo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.Stack;

public class FragmentNavigator {
	private static FragmentNavigator instance;
	private int containerId, titleId;
	private SparseArray<NavigationState> states;
	private FragmentActivity activity;
	private NavigationState currentState;

	private FragmentNavigator() {
		states = new SparseArray<NavigationState>();
	}

	/**
	 * Must run before select, push, pop or showCurrent, since they use this activity and container
	 * id. The activity must also be an ActivityBase for the cast in updateTitle.
	 */
	public void init(FragmentActivity activity, int containerId, int titleId) {
		this.activity = activity;
		this.containerId = containerId;
		this.titleId = titleId;
	}

	public synchronized static FragmentNavigator getInstance() {
		if (instance == null) {
			instance = new FragmentNavigator();
		}
		return instance;
	}

	/**
	 * Stacks for one menu entry. Tags and titles always grow and shrink together, and positions
	 * never outnumber tags.
	 */
	class NavigationState {
		Fragment fragment;
		/** This state's fragment pushed under homeTag; menu indices 3 and 4 each have their own. */
		Fragment homeFragment;

		Stack<String> titles = new Stack<String>();
		Stack<String> tags = new Stack<String>();
		Stack<Integer> positions = new Stack<Integer>();

		// Stack functions
		void push(String tag, String title) {
			tags.push(tag);
			titles.push(title);
		}
		/**
		 * Replaces the top position when one is already recorded at the current depth. Example:
		 * tags [top, a] with positions [3, 8]; pushPosition(5) pops 8 and pushes 5, giving [3, 5].
		 * With no tags yet, the pop runs on an empty stack, so recordPosition expects at least one
		 * push first.
		 */
		void pushPosition(int position) {
			if (positions != null) {
				if (positions.size() >= tags.size()) {
					positions.pop();
				}
				positions.push(position);
			}
		}
		/**
		 * Drops a position only when positions then outnumber tags. Example: tags [top, a] with
		 * positions [3] keeps [3], while positions [3, 8] become [3].
		 */
		void pop() {
			if (!tags.isEmpty()) {
				tags.pop();
				titles.pop();
				if (positions.size() > tags.size()) {
					positions.pop();
				}
			}
		}
		String peekTag() {
			return tags.peek();
		}
		String peekTitle() {
			return titles.peek();
		}
		/**
		 * Stack.peek throws EmptyStackException when nothing was recorded, so pop needs a saved
		 * position for any non-home entry it returns to.
		 */
		int peekPosition() {
			return positions.peek();
		}
		/**
		 * One entry or fewer counts as root, so pop never removes the bottom tag.
		 */
		boolean isRoot() {
			return tags.size() <= 1;
		}
	}

	public static String homeTag = "top";
	
	public boolean selectedItemHasBackStack() {
		return (FunctionListFragment.getSelectedIndex() == 0
				|| FunctionListFragment.getSelectedIndex() == 4
				|| FunctionListFragment.getSelectedIndex() == 3);
	}

	/**
	 * States are created lazily and kept, so returning to a menu index restores its stack and last
	 * fragment.
	 */
	public void select(int menuIndex) {
		if (states.get(menuIndex) == null) {
			currentState = new NavigationState();
			states.put(menuIndex, currentState);
		} else {
			currentState = states.get(menuIndex);
		}
	}

	public void showCurrent() {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// currentState.fragment must already have been set by an earlier push. support-v4 r7
		// removes and re-adds a fragment that replaces itself, losing its container, so a fragment
		// already placed in the container stays.
		if (currentState.fragment.getId() != containerId) {
			ft.replace(containerId, currentState.fragment);
		}
		ft.commitAllowingStateLoss();
		ActivityBase.currentFragment = currentState.fragment;
		updateTitle();
	}

	public NavigationState getCurrentState() {
		return currentState;
	}

	/**
	 * The stack is pushed before updateTitle runs, so the title shown is newTitle. A fragment
	 * already in the container is left in place, as in showCurrent.
	 */
	public void push(Fragment newFragment, boolean withAnimation,
			String newTag, String newTitle) {
		// Modify stack
		currentState.push(newTag, newTitle);
			
		// The fragment for homeTag is cached in its state so pop can reuse it instead of
		// rebuilding it.
		if (newTag.equalsIgnoreCase(homeTag)) {
			currentState.homeFragment = newFragment;
		}
		
		// Do fragment transaction
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		if (withAnimation) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if (newFragment.getId() != containerId) {
			ft.replace(containerId, newFragment);
		}
		ft.commitAllowingStateLoss();
		currentState.fragment = newFragment;
		updateTitle();
	}

	public void recordPosition(int position) {
		currentState.pushPosition(position);
	}

	/**
	 * At the root, returns false and changes nothing. Otherwise it shows the entry below with the
	 * reverse slide and returns true.
	 */
	public boolean pop() {

		if (currentState.isRoot()) {
			return false;
		}
		
		currentState.pop();
		
		Fragment newFragment;
		if (currentState.peekTag().equalsIgnoreCase(homeTag)) {
			newFragment = currentState.homeFragment;
		} else {
			// Non-home entries are built anew from the saved title, tag and position rather than
			// reused.
			newFragment = ClipDetailFragment.newInstance(currentState.peekTitle(),
					currentState.peekTag(), currentState.peekPosition(),
					1);
		}

		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		// Unlike push and showCurrent, the replace here runs without checking the fragment's
		// current id.
		ft.replace(containerId, newFragment);
		ft.commitAllowingStateLoss();
		updateTitle();
		ActivityBase.currentFragment = newFragment;
		currentState.fragment = newFragment;
		return true;
	}

	/**
	 * Writes the top title both to the activity's currentTitle field and to the title TextView.
	 */
	private void updateTitle() {
		((ActivityBase)activity).currentTitle = currentState.peekTitle();
			((TextView) activity.findViewById(titleId)).setText(currentState.peekTitle());
		
	}

}
