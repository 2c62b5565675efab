/*
 * Abstract base for clip lists; subclasses supply the storage key and refreshData. The inflated
 * list must be an OverscrollListView, and row lookups cast it to TingListView. A long press slides
 * an inline menu into the row with CollapseAnimation, alternating between two static menu views so
 * one can collapse while the other opens. selectedPosition and both menu views are static, so
 * every subclass shares one open menu. Tapping the open row, scrolling or pausing collapses it.
 * Row buttons cancel or start downloads, toggle collecting and share. The overscroll height drives
 * the alpha of the activity's guoheText.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.peldevo.tingguo.widget.OverscrollListView;
import com.peldevo.tingguo.widget.animation.CollapseAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TingListFragment extends ListFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, OverscrollListView.HeightListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = null;
        if (container != null) {
            // Without a container, no view is built, as in FeedbackFragment.
            v = inflater.inflate(R.layout.ting_list, null);
        }
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The super call lets ListFragment locate its list in v; getListView below depends on it.
        super.onViewCreated(v, savedInstanceState);
        Activity activity = getActivity();
        ListView listView = getListView();
        if (listView != null) {
            listView.setOnScrollListener(this);
            listView.setOnItemLongClickListener(this);
        }

        ((OverscrollListView) listView).addHeightListener(this);

        // Inflated once per process, with no parent, using the first fragment's activity, and then
        // reused by every subclass; toggleMenu attaches them to rows as needed.
        if (menuViewA == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            menuViewA = inflater.inflate(R.layout.list_item_menu, null, false);

        }
        if (menuViewB == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            menuViewB = inflater.inflate(R.layout.list_item_menu, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open menu before the screen goes away; with none open, toggleMenu returns at
        // once.
        collapseMenu();
    }

    /**
     * Cancels the clip's download and clears the player when that exact clip object is playing.
     * refreshData runs even when no clip matches the view.
     */
    public void onRemoveClick(View v) {
        final TingClip removeClip = ((TingListView) getListView()).getClipForView(v);
        if (removeClip != null) {
            DownloadClipController.getInstance().cancelDownload(removeClip);
            if (PlayerService.currentClip == removeClip) {
                PlayerPanel.getInstance().clear();
            }
        }
        refreshData();
    }

    /**
     * Flattens clips into a folder name followed by that folder's clips, for each folder. The
     * folder order follows HashMap iteration and is unspecified, while clips keep their input
     * order within a folder. For A and C in f1 and B in f2, the result is f1, A, C, f2, B, or the
     * f2 group first. A null clip anywhere returns an empty list, because result is only filled
     * after the first loop. A null folderName is a valid key.
     */
    static List<Object> groupByFolder(List<TingClip> clips) {
        List<Object> result = new ArrayList<Object>();
        Map<String, List<TingClip>> folder2Clips = new HashMap<String, List<TingClip>>();
        for (TingClip clip : clips) {
            if (clip == null) {
                return result;
            }

            String folderName = clip.folderName;

            if (folder2Clips.keySet().contains(folderName)) {
                List<TingClip> folderClips = folder2Clips.get(folderName);
                folderClips.add(clip);
            } else {
                List<TingClip> folderClips = new ArrayList<TingClip>();
                folderClips.add(clip);
                folder2Clips.put(folderName, folderClips);
            }
        }
        for (String folderName : folder2Clips.keySet()) {
            result.add(folderName);
            for (TingClip clip : folder2Clips.get(folderName)) {
                result.add(clip);
            }
        }
        return result;
    }

    /**
     * Returns silently when the list view is missing or not created yet. Otherwise it opens the
     * clip's list through the activity, passing the current first visible position.
     */
    public void openClip(TingClip item) {
        final String jsonKey = TingClip.getJsonKey(item.cont_url);
        final ListView listView;
        try {
            if ((listView = getListView()) == null) {
                return;
            }
        } catch (IllegalStateException e) {
            return;
        }
        int pos = listView.getFirstVisiblePosition();
        ((ActivityBase) getActivity()).showListFragment(jsonKey, item.name, true, item.escl, item.esclt, pos);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Rows of view type 2 ignore taps; onItemLongClick applies the same check.
        if (getListAdapter().getItemViewType(position) == 2) {
            return;
        }

        // Tapping the row whose menu is open closes that menu instead of playing.
        if (position == selectedPosition) {
            toggleMenu(null, position);
            return;
        }
        TingClip clip = (TingClip) getListAdapter().getItem(position);
        if (clip.type == TingClip.TYPE_FOLDER) {
            openClip(clip);
            return;
        }

        // Only downloaded clips are played, as local sources. When playClip fails, the row shows
        // its download button; when it succeeds, the source is saved.
        PlayerPanel.getInstance().isOnline = false;
        if (clip.downloadStatus == TingClip.STATUS_SUCCESS) {
            if (!PlayerPanel.getInstance().playClip(clip, 1)) {
                v.findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
            } else {
                PlayerPanel.getInstance().saveCurrentSource();
            }
        }
        // Every tapped non-folder clip loses its new mark in the database and on screen, whether
        // or not it played.
        clip.updateNewDB();
        v.findViewById(R.id.imgNew).setVisibility(View.INVISIBLE);

    }

    private static View menuViewA;
    private static View menuViewB;
    static View activeMenuView;
    /**
     * Adapter index of the row whose menu is open, or -1 when none is open; shared by all
     * subclasses.
     */
    protected static int selectedPosition = -1;
    /** Height of the open row menu, which MenuExpandListener slides back. */
    int menuHeight;

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        //List header or footer item should not show menu
        if (position == 0 || position - 1 == getListAdapter().getCount()) {
            return true;
        }

        // Drops the header offset, so position becomes an adapter index.
        position -= 1;
        if (getListAdapter().getItemViewType(position) == 2) {
            return true;
        }
        Log.e("DevLog", "position: " + position);
        toggleMenu(v, position);

        ((TingClip) getListAdapter().getItem(position)).updateNewDB();
        v.findViewById(R.id.imgNew).setVisibility(View.INVISIBLE);

        return true;
    }

    /**
     * Before any menu has been active, activeMenuView is null, so menuViewA is used first.
     */
    private View getInactiveMenu() {
        return activeMenuView == menuViewA ? menuViewB : menuViewA;
    }

    private View getActiveMenu() {
        return activeMenuView == menuViewA ? menuViewA : menuViewB;
    }

    private void toggleMenu(final View v, final int position) {
        // -1 means no menu is open, which makes collapseMenu a no-op.
        if (position == -1 || getListView() == null) {
            return;
        }
        // Expands when a row view is given for a row other than the open one; every other call
        // collapses the row at selectedPosition.
        if (v != null && position != selectedPosition) {
            View menuView = getInactiveMenu();
            // A view can have only one parent, and addView throws when menuView is still inside a
            // previous row.
            if (menuView.getParent() != null) {
                ((ViewGroup) menuView.getParent()).removeView(menuView);
            }
            ((ViewGroup) v).addView(menuView);
            View animateView = v.findViewById(R.id.detailItemMain);
            bindMenu((TingClip) getListAdapter().getItem(position), menuView);

            CollapseAnimation anim = new CollapseAnimation(animateView, menuView);
            menuHeight = menuView.getMeasuredHeight();
            animateView.startAnimation(anim);
            anim.setAnimationListener(new MenuExpandListener(this, position, menuView));
        } else {
            // Finds the open row through TingListView by its adapter position and plays the same
            // animation in reverse over activeMenuView.
            View animateView = ((TingListView) getListView()).getChildAtPosition(selectedPosition)
                    .findViewById(R.id.detailItemMain);
            CollapseAnimation anim = new CollapseAnimation(animateView, activeMenuView);
            anim.reverse();
            animateView.startAnimation(anim);
            anim.setAnimationListener(new MenuCollapseListener(this));
            // Cleared at once; MenuCollapseListener runs only after the animation ends.
            selectedPosition = -1;
        }
    }

    private void bindMenu(TingClip clip, View menuView) {
        TextView title = (TextView) menuView.findViewById(R.id.textDetailNameMenu);
        title.setText(clip.name);
        Button btnCollect = (Button) menuView.findViewById(R.id.btnCollect);
        bindCollectButton(clip, btnCollect);
    }

    private void bindCollectButton(TingClip clip, Button btnCollect) {
        // The collect button's background reflects whether the clip is collected.
        if (clip.isCollected) {
            btnCollect.setBackgroundResource(R.drawable.item_menu_collect_btn_bg);
        } else {
            btnCollect.setBackgroundResource(R.drawable.item_menu_btn_bg);
        }

    }

    public void onDownloadClick(View v) {
        final TingClip listClip = ((TingListView) getListView()).getClipForView(v);
        listClip.updateNewDB();
        View view = ((TingListView) getListView()).getChildForView(v);
        final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBarDownload);
        view.findViewById(R.id.imgNew).setVisibility(View.INVISIBLE);
        // 取消下载
        if (((Button) v).getText().toString().equalsIgnoreCase(getString(R.string.cancel))) {
            ((Button) v).setText(R.string.free);
            // Hides the progress views for downloading or waiting clips; other statuses skip the
            // switch. The controller then handles the cancel.
            switch (listClip.downloadStatus) {
                case TingClip.STATUS_DOWNLOADING:
                    pb.setVisibility(View.GONE);
                    break;
                case TingClip.STATUS_WAITING:
                    pb.setVisibility(View.GONE);
                    view.findViewById(R.id.imgWaiting).setVisibility(View.GONE);
                    break;
            }

            DownloadClipController.getInstance().onDownloadButtonClick((Button) v, listClip);
            return;
        }

        // After an allowed start, the clip is saved to history with 0, the prepare spinner is
        // shown, the label turns to cancel and an analytics event records the folder name.
        if (DownloadClipController.getInstance().checkDownloadAllowed(listClip)) {
            DownloadClipController.getInstance().startDownload(listClip);
            ActivityBase.instance.saveHistory(listClip, 0);
            view.findViewById(R.id.progressPrepare).setVisibility(View.VISIBLE);
            ((Button) v).setText(R.string.cancel);
            MobclickAgent.onEvent(App.instance, "downloaditem", listClip.folderName);
        }
    }

    public void onCollectClick(View v) {
        // Acts on the clip whose menu is open, not on v's row, and then collapses that menu.
        if (selectedPosition >= 0 && selectedPosition < getListAdapter().getCount()) {
            TingClip clip = (TingClip) getListAdapter().getItem(selectedPosition);
            clip.changeCollectDB();
            bindCollectButton(clip, (Button) v);
            toggleMenu(null, selectedPosition);

        }
    }

    public void onShareClick(View v) {
        final TingClip listClip = ((TingListView) getListView()).getClipForView(v);
        ShareManager shareManager = ShareManager.getInstance();
        String content = listClip.name;
        if (!TextUtils.isEmpty(listClip.desc)) {
            // The share text becomes name(desc) when a description exists; name "A" with desc "B"
            // gives "A(B)".
            content += "(" + listClip.desc + ")";
        }
        shareManager.setShareText(R.array.weibosharecontent, content);
        shareManager.showShareDialog();
    }

    public void onWeixinFriendShareClick(View v) {
        final TingClip listClip = ((TingListView) getListView()).getClipForView(v);
        // Differs from onWeixinCircleShareClick only in the last argument, false here and true
        // there.
        ShareManager.getInstance().share(2, listClip, false);
    }

    public void onWeixinCircleShareClick(View v) {
        final TingClip listClip = ((TingListView) getListView()).getClipForView(v);
        ShareManager.getInstance().share(2, listClip, true);
    }

    private void collapseMenu() {
        toggleMenu(null, selectedPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change, including the start of a scroll, closes the open menu.
        collapseMenu();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onHeightChanged(OverscrollListView view, int height) {
        // Alpha grows linearly from 0 to 255 over the first 200 pixels and stays at 255 beyond
        // them. A height of 100 gives 255 * 0.5 = 127.5, which truncates to 127.
        int alpha = 0;
        final float changeBase = 200.0f;
        if (height >= changeBase) {
            alpha = 255;
        } else {
            alpha = (int) (255 * (height / changeBase));
        }
        // Skips the update when the fragment is detached or the activity has no guoheText.
        if (getActivity() != null && ((ActivityBase) getActivity()).guoheText != null) {

            ((ActivityBase) getActivity()).guoheText.setTextAlpha(alpha);
        }
    }

    /**
     * onRemoveClick calls this after removing a clip.
     */
    protected abstract void refreshData();

    /**
     * Key under which TingListManager stores this list's clips, as used by HistoryLoader.
     */
    protected abstract String getStorageKey();

}
