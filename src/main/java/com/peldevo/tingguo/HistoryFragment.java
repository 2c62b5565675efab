/*
 * History list stored under the key "moo_history". onStart posts HistoryLoader to the view's
 * message queue so the list is filled after the current work, and refreshData posts
 * HistoryRefresher only while a view exists.
 */
package com.peldevo.tingguo;

public class HistoryFragment extends TingListFragment {
    static boolean loaded = false;
    ClipListAdapter<TingClip> adapter;

    @Override
    public void onStart() {
        super.onStart();
        getView().post(new HistoryLoader(this));
    }

    @Override
    protected void refreshData() {
        if (getView() != null) {
            getView().post(new HistoryRefresher(this));
        }
    }

    @Override
    protected String getStorageKey() {
        return "moo_history";
    }

}
