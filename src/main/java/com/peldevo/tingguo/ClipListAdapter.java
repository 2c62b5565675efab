/*
 * Builds the rows of a list that mixes String headers with TingClip entries. getItemViewType sorts
 * each position into a clip row, a folder row or a header, and getView hands the last two to
 * bindFolderView and bindGroupTitleView. Clip rows are bound from shared global state on every
 * call: DownloadedListFragment.editMode for the delete icon, DownloadClipController for the
 * download percent and PlayerService.currentClip for the playing marker. A change there therefore
 * shows only once the list redraws. Built rows keep their child views in holder objects stored as
 * the view's tag.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.tingguo.util.TimeFormatter;

import java.util.List;

/**
 * Adapter for a mixed list of String group titles and TingClip rows. The row kind is chosen per
 * item.
 */
public class ClipListAdapter<T> extends BaseAdapter {

    /**
     * setItems swaps this list without notifying, so the caller must call notifyDataSetChanged for
     * the rows to follow.
     */
    protected List<T> items;

    ClipListAdapter(List<T> items) {
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null items list throws here.
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an item's ID changes whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Strings map to 2, and clips of type 0 or 1 map to 0 or 1. Anything else gets
        // IGNORE_ITEM_VIEW_TYPE, so the list does not recycle such rows.
        if (items.get(position) instanceof String) {
            return 2;
        } else if (items.get(position) instanceof TingClip) {
            int type = ((TingClip) items.get(position)).type;

            switch (type) {
                case TingClip.TYPE_DETAIL:
                    return 0;
                case TingClip.TYPE_FOLDER:
                    return 1;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover view types 0 to 2 as returned above.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes back only a convertView of the same view type, so each branch meets only
        // views of its own kind.
        switch (getItemViewType(position)) {
            // A clip of another type (never recycled) is shown as a clip row.
            case IGNORE_ITEM_VIEW_TYPE:
            case 0:
                ClipViewHolder holder;
                // Recycling is per view type, so a tagged convertView here was built by this
                // branch and holds a ClipViewHolder.
                if (convertView == null || convertView.getTag() == null) {
                    // The inflater comes from ActivityBase.instance here, while the folder and
                    // header rows use App.instance.
                    convertView = ((LayoutInflater) ActivityBase.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);
                    holder = new ClipViewHolder();

                    holder.downloadButton = (Button) convertView
                            .findViewById(R.id.btnDownload);
                    holder.prepareProgress = (ProgressBar) convertView
                            .findViewById(R.id.progressPrepare);
                    holder.downloadProgress = (ProgressBar) convertView
                            .findViewById(R.id.progressBarDownload);
                    holder.titleText = (TextView) convertView
                            .findViewById(R.id.textDetailName);
                    holder.subtitleText = (TextView) convertView
                            .findViewById(R.id.textDetailDescription);
                    holder.durationText = (TextView) convertView
                            .findViewById(R.id.textDetailDuration);
                    holder.newImage = (ImageView) convertView
                            .findViewById(R.id.imgNew);
                    holder.playingImage = (ImageView) convertView
                            .findViewById(R.id.imgPlaying);
                    holder.waitingImage = (ImageView) convertView
                            .findViewById(R.id.imgWaiting);
                    //here is the edit UI controller in Edit Mode
                    holder.deleteImage = (ImageView) convertView
                            .findViewById(R.id.imgDelete);

                    holder.itemView = convertView.findViewById(R.id.detailItemMain);
                    // The null-tag check above relies on this tag to reuse the row.
                    convertView.setTag(holder);
                } else {
                    holder = (ClipViewHolder) convertView.getTag();
                }
                TingClip clip = (TingClip) getItem(position);
                holder.titleText.setText(clip.name);
                holder.subtitleText.setText(clip.desc);

                // editMode is read on every bind, so toggling it changes the delete icons on the
                // next redraw.
                if (DownloadedListFragment.editMode) {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteImage.setVisibility(View.GONE);
                }

                // Each state below sets every view it uses, because recycled rows keep the
                // visibility left by a previous clip.
                holder.prepareProgress.setVisibility(View.GONE);

                //duration
                holder.durationText.setText(TimeFormatter.formatTime((int) clip.dur));
                holder.downloadButton.setVisibility(View.VISIBLE);
                // -1 offers a download and 0 shows the free label. 1 or 3 shows the percent bar, 4
                // shows cancel plus the waiting image, 5 shows the preparing spinner. Any other
                // state hides the button.
                if (clip.downloadStatus == TingClip.STATUS_NOEXIST) {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadButton.setText(R.string.download);
                } else if (clip.downloadStatus == TingClip.STATUS_DEFAULT) {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadButton.setText(R.string.free);
                } else if (clip.downloadStatus == TingClip.STATUS_DOWNLOADING
                        || clip.downloadStatus == TingClip.STATUS_ERROR) {
                    // The percent is taken from DownloadClipController, not from a field of the
                    // clip.
                    int downloadPer = DownloadClipController.getInstance().getDownloadPercent(clip);
                    Log.d("Morgan", "getDownloadProgress: " + downloadPer);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setProgress(DownloadClipController.getInstance().getDownloadPercent(clip));
                    holder.downloadButton.setText(R.string.cancel);
                } else if (clip.downloadStatus == TingClip.STATUS_WAITING) {
                    holder.downloadButton.setText(R.string.cancel);
                    holder.downloadProgress.setVisibility(View.GONE);
                } else if (clip.downloadStatus == TingClip.STATUS_PREPARE) {
                    holder.downloadButton.setText(R.string.cancel);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.prepareProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                }

                // imgNew appears only when the clip has new items.
                if (clip.newcnt > 0) {
                    holder.newImage.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // the icon line up.
                    holder.newImage.setVisibility(View.INVISIBLE);
                }

                if (clip.downloadStatus == TingClip.STATUS_WAITING) {
                    holder.waitingImage.setVisibility(View.VISIBLE);
                } else {
                    holder.waitingImage.setVisibility(View.INVISIBLE);
                }
                // Marks the clip that PlayerService is currently playing.
                if (clip.equals(PlayerService.currentClip)) {
                    // The match goes through TingClip.equals, and a null currentClip matches no
                    // clip.
                    holder.playingImage.setVisibility(View.VISIBLE);
                } else {
                    holder.playingImage.setVisibility(View.INVISIBLE);
                }
                    break;
            case 1:
                convertView = bindFolderView(position, convertView, parent);
                break;
            case 2:
                convertView = bindGroupTitleView(position, convertView, parent);
                break;
                
        }

        return convertView;
    }

    /**
     * Turns list_item into a folder row. At inflation the download, waiting, progress and duration
     * views are hidden and the imgGo arrow is shown. Each bind then sets the two texts and the
     * visibility of the icon and root view.
     */
    private View bindFolderView(int position , View convertView , ViewGroup parent){
        ItemViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = ((LayoutInflater) App.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);
            holder = new ItemViewHolder();
            //right icon
            convertView.findViewById(R.id.imgGo).setVisibility(View.VISIBLE);
            //left bar
            holder.icon = (ImageView) convertView.findViewById(R.id.imgNew);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.textDetailName);
            holder.subtitleText = (TextView) convertView
                    .findViewById(R.id.textDetailDescription);
            holder.rootView = convertView.findViewById(R.id.detailItemMain);
            convertView.findViewById(R.id.btnDownload).setVisibility(View.GONE);
            convertView.findViewById(R.id.imgWaiting).setVisibility(View.GONE);
            convertView.findViewById(R.id.progressBarDownload).setVisibility(View.GONE);
            convertView.findViewById(R.id.textDetailDuration).setVisibility(View.GONE);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        TingClip clip = (TingClip) getItem(position);
        holder.titleText.setText(clip.name);
        holder.subtitleText.setText(clip.desc);
        // imgNew serves as holder.icon and is kept INVISIBLE, so folder rows never show the new
        // marker but still keep its space.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.rootView.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * The String cast holds because only String items get view type 2, the only type routed here.
     */
    private View bindGroupTitleView(int position , View convertView , ViewGroup parent){
        TextViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Group headers use a separate layout and hold a plain label.
            convertView = ((LayoutInflater) App.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.folder_title_item, parent, false);
            holder = new TextViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textFolderName);
            // Tagging lets a later call with this view reuse it instead of inflating again.
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }
        String title = (String) getItem(position);
        holder.label.setText(title);
        return convertView;
    }
}
