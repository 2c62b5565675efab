/*
 * Fills a HistoryFragment from the clips TingListManager stores under its key. A non-empty list
 * gets a new ClipListAdapter, kept in fragment.adapter for HistoryRefresher to update; a null or
 * empty list removes the adapter.
 */
package com.peldevo.tingguo;

import java.util.List;

class HistoryLoader implements Runnable {

    final HistoryFragment fragment;

    HistoryLoader(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<TingClip> list = TingListManager.getInstance().getClips(fragment.getStorageKey());
        if (list != null && !list.isEmpty()) {
            fragment.adapter = new ClipListAdapter<TingClip>(list);
            fragment.setListAdapter(fragment.adapter);
        } else {
            fragment.setListAdapter(null);
        }

    }

}
