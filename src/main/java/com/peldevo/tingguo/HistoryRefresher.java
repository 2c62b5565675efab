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
        // The list has no adapter while the history was empty when HistoryLoader ran, so one is
        // set here.
        if (fragment.getListAdapter() == null) {
            fragment.adapter = new ListAdapter2<TingClip>(clips);
            fragment.setListAdapter(fragment.adapter);
        } else {
            fragment.adapter.setItems(clips);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
