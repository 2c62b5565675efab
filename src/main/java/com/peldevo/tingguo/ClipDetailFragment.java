/*
 * Shows one source's clips in a list, fetched by a JsonLoader, and keeps only clips whose visi
 * field is nonzero. newInstance records the scroll target, the url and the title, and starts the
 * first load with this fragment as the callback; refreshData later reloads the same source.
 * onClipsLoaded builds the adapter the first time and swaps its items after that. A null result
 * logs an error and asks ZipManager to update from bundled data. Once the view exists, a posted
 * runnable keeps retrying until it can scroll to the requested row.
 */
package com.peldevo.tingguo;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ClipDetailFragment extends TingListFragment implements ClipsLoadListener {

    private int sortOrder;
    int scrollPosition;

    private String sourceKey;
    private String sourceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // With no parent container no view is built, and Android then skips onViewCreated, so no
        // scroll is scheduled.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.ting_list_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in newInstance because the scroll runnable is posted on getView(),
        // which is only non-null after the view exists.
        scrollToRequestedPosition();
    }

    public static ListFragment newInstance(String title, String url, int scrollPosition, int order) {
        ClipDetailFragment f = new ClipDetailFragment();
        f.scrollPosition = scrollPosition;
        f.sortOrder = order;
        // The fragment is the loader's callback, and url and title are kept so refreshData and
        // getStorageKey reuse the same source.
        JsonLoader loader = new JsonLoader(url, title);
        loader.load(f);
        f.sourceKey = url;
        f.sourceName = title;
        return f;
    }

    @Override
    public void onClipsLoaded(List<TingClip> clips) {
        // On a null result the current list is left as it is and the bundled-data fallback is
        // started.
        if (clips == null) {
            Log.e("FragmentDetail", "No data");
            ZipManager.getInstance().updateFromBundled();
        } else {
            List<TingClip> filtered = filterVisibleClips(clips);
            // The adapter is created only on the first delivery; later reloads reuse it and notify
            // it so the ListView redraws in place.
            if (getListAdapter() == null) {
                setListAdapter(new ClipListAdapter<TingClip>(filtered));
            } else {
                ClipListAdapter<TingClip> adapter = (ClipListAdapter<TingClip>) getListAdapter();
                adapter.setItems(filtered);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Order is kept; with visi values 1, 0, 2 the first and third clips are kept. Empty input
     * gives an empty list.
     */
    private List<TingClip> filterVisibleClips(List<TingClip> clips) {
        List<TingClip> filtered = new ArrayList<TingClip>();
        for (TingClip c : clips) {
            if (c.visi != 0) {
                filtered.add(c);
            } else {
                Log.d("FragmentDetail", "Filtered visibility TingClip:" + c.name);
            }
        }
        return filtered;
    }

    // Scrolls to the requested position (-1 means the end) once the list has data
    private void scrollToRequestedPosition() {
        // Position 0 needs no scrolling, so only -1 or a positive value schedules the runnable;
        // other negative values are ignored.
        if (scrollPosition == -1 || scrollPosition > 0) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View v = getView();
                    // A null view means the fragment's view is gone, so retrying stops.
                    if (v == null) {
                        return;
                    }

                    // The first try runs 200 ms after the view is created, and it retries every
                    // 400 ms until a load has set an adapter.
                    if (getListAdapter() == null) {
                        v.postDelayed(this, 400);
                        return;
                    }

                    int pos = scrollPosition;
                    if (scrollPosition == -1) {
                        // -1 becomes the adapter's count; with 25 items it selects position 25.
                        pos = getListAdapter().getCount();
                    }
                    try {
                        getListView().setSelection(pos);
                    } catch (IllegalStateException e) {
                        v.postDelayed(this, 400);
                    }
                }
            }, 200);
        }

    }

    @Override
    protected void refreshData() {
        new JsonLoader(sourceKey, sourceName).load(this);
    }

    @Override
    protected String getStorageKey() {
        return sourceKey;
    }

    /**
     * True only when the source key equals "0", ignoring case.
     */
    public boolean isHomeList() {
        return sourceKey.equalsIgnoreCase("0");
    }

}
