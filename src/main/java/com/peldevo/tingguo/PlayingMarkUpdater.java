/*
 * Moves the "now playing" marker in the visible clip list: it hides imgPlaying on the row of the
 * clip with the given id, then shows it on the row of PlayerService.currentClip. It does nothing
 * unless the current fragment is a visible TingListFragment with a list view.
 */
package com.peldevo.tingguo;

import android.view.View;

class PlayingMarkUpdater implements Runnable {
    final PlayerPanel panel;
    private final int clipId;

    PlayingMarkUpdater(PlayerPanel panel, int clipId) {
        this.panel = panel;
        this.clipId = clipId;
    }

    @Override
    public void run() {
        // A negative id, such as the -1 default for a broadcast without an id, means there is no
        // row to unmark.
        TingClip markedClip = clipId >= 0 ? TingClip.get(clipId) : null;
        if (ActivityBase.currentFragment == null || !(ActivityBase.currentFragment instanceof TingListFragment) ||
                !ActivityBase.currentFragment.isVisible() || ((TingListFragment) ActivityBase.currentFragment).getListView() == null) {
            return;
        }
        if (markedClip != null) {
            App.log(PlayerPanel.TAG, "Remove playing mark: " + markedClip.name);
            View view = ((TingListView) ((TingListFragment) ActivityBase.currentFragment).getListView()).getViewForClip(markedClip);

            if (view != null) {
                view.findViewById(R.id.imgPlaying).setVisibility(View.INVISIBLE);
            }
        }
        // The current clip's row is marked even when nothing was unmarked, and a null row view is
        // skipped.
        View view = ((TingListView) ((TingListFragment) ActivityBase.currentFragment).getListView()).getViewForClip(PlayerService.currentClip);

        if (view != null) {
            view.findViewById(R.id.imgPlaying).setVisibility(View.VISIBLE);
        }
    }
}
