/*
 * Reloads the moo_shared list into the adapter SharedListLoader created, so it must run after the
 * loader, then tells the adapter the data changed.
 */
package com.peldevo.tingguo;

import java.util.List;

class SharedListRefresher implements Runnable {

	final SharedListFragment fragment;
	SharedListRefresher(SharedListFragment fragment) {
		this.fragment = fragment;
	}
	public void run() {
		List<Object> items = SharedListFragment.groupByFolder(TingListManager.getInstance().getClips("moo_shared"));						
		fragment.adapter.setItems(items);
		fragment.adapter.notifyDataSetChanged();
	}
}
