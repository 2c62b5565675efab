package com.peldevo.tingguo;

import java.util.List;

class HistoryRefresher implements Runnable {
    final HistoryFragment fragment;

    HistoryRefresher(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<TingClip> clips = TingListManager.getInstance().getClips(fragment.getStorageKey());
        // Relies on HistoryLoader having already set fragment.adapter from a non-empty list.
        fragment.adapter.setItems(clips);
        fragment.adapter.notifyDataSetChanged();
    }
}
