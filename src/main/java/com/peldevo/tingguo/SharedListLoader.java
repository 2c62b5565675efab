/*
 * Builds the folder-grouped moo_shared list into a new adapter and keeps it on the fragment, where
 * SharedListRefresher later reuses it.
 */
package com.peldevo.tingguo;

import java.util.List;

class SharedListLoader implements Runnable {

	final SharedListFragment fragment;
	SharedListLoader(SharedListFragment fragment) {
		this.fragment = fragment;
	}
	public void run() {
		List<Object> items = SharedListFragment.groupByFolder(TingListManager.getInstance().getClips("moo_shared"));						
		fragment.adapter = new ClipListAdapter<Object>(items);
		fragment.setListAdapter(fragment.adapter);
	}
}
