/*
 * Lists the clips stored under "moo_downLoaded", grouped by folder, with an edit mode that shows
 * delete icons. From onStart to onStop the fragment is registered as a ClipChangeListener, so each
 * completed download calls refreshData. A null or empty result clears the adapter. editMode is
 * static, so it is shared by all instances, and onStop resets it.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.ListView;

import java.util.List;

public class DownloadedListFragment extends TingListFragment implements ClipChangeListener {

    static boolean editMode;

    @Override
    public void onStart() {
        super.onStart();
        DownloadClipController.getInstance().addListener(this);
        // A new adapter is built on each start, once the view can run posted work.
        getView().post(new Runnable() {
            @Override
            public void run() {
                List<TingClip> clips =
                    TingListManager.getInstance().getClips("moo_downLoaded");
                if (clips == null || clips.isEmpty()) {
                    setListAdapter(null);
                    return;
                }

                List<Object> result = groupByFolder(clips);
                adapter = new ClipListAdapter<Object>(result);
                setListAdapter(adapter);

            }
        });
    }

    @Override
    public void onStop() {
        editMode = false;
        DownloadClipController.getInstance().removeListener(this);
        super.onStop();
    }

    ClipListAdapter<Object> adapter;

    @Override
    public void refreshData() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                List<TingClip> clips =
                    TingListManager.getInstance().getClips("moo_downLoaded");
                if (clips == null || clips.isEmpty()) {
                    setListAdapter(null);
                    // An empty list leaves nothing to edit, so edit mode is turned off as well.
                    editMode = false;
                    return;
                }

                List<Object> result = groupByFolder(clips);
                // The adapter is recreated when an earlier empty result cleared it; otherwise its
                // items are swapped.
                if (getListAdapter() == null) {
                    adapter = new ClipListAdapter<Object>(result);
                    setListAdapter(adapter);
                } else {
                    adapter.setItems(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getStorageKey() {
        return "moo_downLoaded";
    }

    public void toggleEditMode() {
        editMode = !editMode;
        ListView listView = getListView();
        int count = listView.getCount();
        int visi = editMode ? View.VISIBLE : View.GONE;

        // getCount counts every item, but getChildAt returns only the rows on screen. Higher
        // indexes give null and are skipped, so rows that scroll into view later are not updated
        // here.
        for (int i = 0; i < count; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                View imgDelete = child.findViewById(R.id.imgDelete);
                if (imgDelete != null) {
                    imgDelete.setVisibility(visi);
                }
            }
        }

    }

    @Override
    public void onClipChanged(TingClip clip) {
        // Called only while the fragment is started, because onStop removes the listener.
        refreshData();
    }

}
