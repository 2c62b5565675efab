/*
 * Lists the clips stored under "moo_collected", grouped by folder. onStart builds a new adapter
 * inside a runnable posted to the view. refreshData reuses that adapter, so it depends on
 * onStart's runnable having run first.
 */
package com.peldevo.tingguo;

import java.util.List;

public class CollectedListFragment extends TingListFragment {

    @Override
    public void onStart() {
        super.onStart();
        getView().post(new Runnable() {
            @Override
            public void run() {
                List<TingClip> clips = TingListManager.getInstance().getClips("moo_collected");
                List<Object> result = groupByFolder(clips);
                adapter = new ClipListAdapter<Object>(result);
                setListAdapter(adapter);
            }
        });
    }

    /**
     * Assigned only by onStart's posted runnable; refreshData calls methods on it.
     */
    ClipListAdapter<Object> adapter;

    @Override
    protected void refreshData() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                List<TingClip> clips = TingListManager.getInstance().getClips("moo_collected");
                List<Object> result = groupByFolder(clips);
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected String getStorageKey() {
        return "moo_collected";
    }
}
