/*
 * Shows clips stored under moo_shared, grouped by folder; loading and refreshing are posted to the
 * view's queue and run later on the UI thread.
 */
package com.peldevo.tingguo;

public class SharedListFragment extends TingListFragment {

	@Override
	public void onStart() {
		super.onStart();
		getView().post(new SharedListLoader(this));
	}

	ClipListAdapter<Object> adapter;

	@Override
	protected void refreshData() {
		if (getView() != null) getView().post(new SharedListRefresher(this));
	}

	@Override
	protected String getStorageKey() {
		return "moo_shared";
	}
}
