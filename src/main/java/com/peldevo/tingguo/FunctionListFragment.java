/*
 * Side-menu list of eight titles, each paired by index with a screen in the static fragments
 * array. Index 0 comes from initHomeFragment; the others are created once in the static
 * initializer. selectItem is static and is used by row clicks and by FeedbackSendTask. It shows
 * the chosen screen, repaints the row backgrounds through the last created instance, and records
 * the choice in selectedIndex for FunctionAdapter. Positions 0, 3 and 4 also go through
 * FragmentNavigator, which pushes a root entry the first time such a screen has none.
 */
package com.peldevo.tingguo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class FunctionListFragment extends ListFragment {
    /**
     * Order matters: position i in the menu shows titleIds[i] and opens fragments[i].
     */
    private static final int[] titleIds = { R.string.app_name, R.string.downloaded, R.string.history, R.string.shared,
            R.string.collected, R.string.store, R.string.feedback, R.string.settings };

    // 各功能项对应的Fragment
    private final static Fragment[] fragments = new Fragment[titleIds.length];

    /**
     * Set in onCreateView and used by selectItem to reach the ListView; selectItem needs a created
     * menu view.
     */
    private static FunctionListFragment instance;

    static {
        // fragments[0] 需要单独处理
        fragments[1] = new DownloadedListFragment();
        fragments[2] = new HistoryFragment();
        fragments[3] = new SharedListFragment();
        fragments[4] = new CollectedListFragment();
        fragments[5] = new StoreFragment();
        fragments[6] = new FeedbackFragment();
        fragments[7] = new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] titles = new String[titleIds.length];
        for (int i = 0; i < titleIds.length; i++) {
            titles[i] = this.getString(titleIds[i]);
        }
        setListAdapter(new FunctionAdapter(this, getActivity(), R.layout.function_item, titles));
        instance = this;

        // ListFragment finds its list by the id android.R.id.list in this returned view, so
        // slidingmenu must contain one.
        return inflater.inflate(R.layout.slidingmenu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts at 0, the home entry, and changes only at the end of selectItem.
     */
    static int selectedIndex = 0;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void hidePlayerOutsideLists() {
        // Indices 5, 6 and 7 are the store, feedback and settings titles in titleIds.
        if (selectedIndex == 5 || selectedIndex == 7 || selectedIndex == 6) {

            PlayerPanel.getInstance().hide();
        }
    }

    public static void selectItem(int pos) {
        // Positions 0, 4 and 3 are the home, collected and shared titles. When the navigator's
        // current state for that position has no fragment yet, the screen is shown and pushed as a
        // root entry tagged "0" for home or FragmentNavigator.homeTag otherwise. returnToMain
        // follows in every case.
        if (pos == 0 || pos == 4 || pos == 3) {
            FragmentNavigator.getInstance().select(pos);

            if (FragmentNavigator.getInstance().getCurrentState().fragment == null) {
                ActivityBase.instance.showFragment(fragments[pos], titleIds[pos]);

                final String rootTag = pos == 0 ? "0" : FragmentNavigator.homeTag;
                FragmentNavigator.getInstance().push(fragments[pos], false, rootTag,
                        ActivityBase.instance.getString(titleIds[pos]));
            }
            ActivityBase.instance.returnToMain();
        } else {
            ActivityBase.instance.showFragment(fragments[pos], titleIds[pos]);

        }
        // getListView throws IllegalStateException when the menu's content view is not created
        // yet; the selection is still recorded below.
        try {
            // Reselecting the current item skips the repaint.
            if (selectedIndex != pos) {
                // Loops over the adapter count, but getChildAt only holds the visible rows and
                // returns null past them, so only the existing TextView rows are reset.
                for (int j = 0; j < instance.getListView().getCount(); j++) {
                    final View child = instance.getListView().getChildAt(j);
                    if (child != null && child instanceof TextView) {
                        child.setBackgroundResource(R.drawable.function_item_bg);
                    }
                }
                final int firstPosition = instance.getListView().getFirstVisiblePosition();
                // Child index is pos - first visible position. For example, pos 3 with first
                // visible 2 gives child 1.
                if (instance.getListView().getChildAt(pos - firstPosition) != null) {
                    instance.getListView().getChildAt(pos - firstPosition)
                            .setBackgroundResource(R.drawable.function_item_activated_bg);
                }
            }
        } catch (IllegalStateException e) {
            Log.e("FragmentFunctions", e.toString());
        }
        // Stored after the repaint so FunctionAdapter highlights pos for rows it builds later.
        selectedIndex = pos;
    }

    /**
     * Creates the home fragment.
     */
    public static void initHomeFragment() {
        // Must run before selectItem(0), or a null fragment would be shown and pushed.
        fragments[0] = ClipDetailFragment.newInstance(ActivityBase.instance.getString(R.string.app_name), "0", 0, 0);
    }

    public static Fragment getFragment(int index) {
        // Returns null for an index outside 0 to 7.
        return index >= 0 && index < fragments.length ? fragments[index] : null;
    }

    public static TingListFragment getTingFragment(int index) {
        final Fragment f = getFragment(index);
        // Returns null for an out-of-range index or an entry that is not a TingListFragment.
        return f != null && f instanceof TingListFragment ? (TingListFragment) f : null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d("DevLog", "onListItemClick + position:" + position);
        // The clicked row position is used directly as the index into titleIds and fragments.
        selectItem(position);
    }

}
