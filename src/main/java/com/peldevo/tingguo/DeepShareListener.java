/*
 * Receives in-app data from the DeepShare callback; failures are ignored. When the JSON yields a
 * TingClip, it selects list item 3, refreshes that list, returns the view flow to page 0 if page 1
 * is showing, and starts playback of the clip.
 */
package com.peldevo.tingguo;

import android.util.Log;

import org.json.JSONObject;

class DeepShareListener implements com.a.a.a.InappDataListener {

	final ActivityBase activity;
	
	DeepShareListener(ActivityBase activityBase) {
		this.activity = activityBase;
	}
	
	@Override
	public void onFailed(String error) {
		
	}

	@Override
	public void onInappDataReturned(JSONObject data) {
		Log.d("ActivityBase", "Deep Share onInappData Returned");
		if (data != null) {
			Log.d("ActivityBase", "Deep Share Params:" + data.toString());
			
			final TingClip clip = TingClip.fromDeepShare(data, activity);
			// When fromDeepShare returns null, nothing else happens.
			if (clip != null) {
				FunctionListFragment.selectItem(3);
				// The cast assumes fragment 3 is a TingListFragment; any other type throws
				// ClassCastException.
				final TingListFragment listFragment = (TingListFragment) FunctionListFragment.getFragment(3);
				listFragment.refreshData();
				if (activity.viewFlow.getSelectedItemPosition() == 1) {
    				activity.viewFlow.setSelection(0);
    			}
				new PlayClickHandler(clip).onPlayClicked();
			}
		}
	}

}
