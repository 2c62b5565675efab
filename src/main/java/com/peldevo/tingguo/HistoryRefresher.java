package com.peldevo.tingguo;

import java.util.List;

class HistoryRefresher implements Runnable {
    final HistoryFragment fragment;

    HistoryRefresher(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The list has no adapter while the history was empty when HistoryLoader ran, so that
        // load runs again.
        if (fragment.getListAdapter() == null) {
            new HistoryLoader(fragment).run();
            return;
        }
        final List<TingClip> clips = TingListManager.getInstance().getClips(fragment.getStorageKey());
        fragment.adapter.setItems(clips);
        fragment.adapter.notifyDataSetChanged();
    }
}
