/*
 * ListView that registers itself with DownloadClipController whenever an adapter is set, and maps
 * between views, adapter positions and clips. Child indices count from the first visible position,
 * so items scrolled off screen have no view.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.peldevo.tingguo.widget.OverscrollListView;

public class TingListView extends OverscrollListView {

	public TingListView(Context context) {
		super(context);
	}

	public TingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		DownloadClipController.getInstance().setListView(this);
	}
	
	public TingClip getClipForView(View view){
		int position = getPositionForView(view);
		// Returns null when the item at that position is not a TingClip.
		return (getItemAtPosition(position) instanceof TingClip) ? (TingClip) getItemAtPosition(position) : null;
	}
	
	public View getChildForView(View view){
		int position = getPositionForView(view);
		// Example: with first visible position 10, a view at position 12 gives child index 2.
		return getChildAt(position - getFirstVisiblePosition());
	}
	
	public View getChildAtPosition(int position) {
	    return getChildAt(position - getFirstVisiblePosition() + 1);
	}
	
	public View getViewForClip(TingClip clip) {
	    View view = null;
	    boolean found = false;
	    int position = 0;
	    int itemCount = this.getCount();
	    // Linear scan with equals over every item; only the first match counts.
	    for (; position < itemCount; position++) {
	        if (clip.equals(getItemAtPosition(position))) {
	            found = true;
	            break;
	        }  
	    }
	    
	    if (found) {
	        int first = getFirstVisiblePosition();
	        int last = getLastVisiblePosition();
	        // A match outside the visible range returns null, and so does no match.
	        if (position >= first && position <= last) {
	            view = getChildAt(position - first);
	        }
	    }
	    
	    return view;
	}
}
