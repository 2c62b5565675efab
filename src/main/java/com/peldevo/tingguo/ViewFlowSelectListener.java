/*
 * Reacts to the main view flow switching pages by reconfiguring the activity's sliding menu,
 * header title, header buttons and player. Page 0 restores the content page; page 1 shows the
 * operation screen and asks DeepShare for new usage counts, which ShareInstallListener handles.
 * Page 1 saves the clip detail title in activity.pendingTitle and page 0 puts it back, so both
 * cases share that field; other positions do nothing.
 */
package com.peldevo.tingguo;

import android.view.View;
import android.widget.TextView;

import com.peldevo.tingguo.widget.viewflow.ViewFlow;

class ViewFlowSelectListener implements ViewFlow.ViewSwitchListener {

	final ActivityBase activity;
	
	ViewFlowSelectListener(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSwitched(final View v, final int position) {
		switch (position) {
        case 0:
            // Sliding stays enabled unless a ClipDetailFragment turns it off through
            // isHomeList.
            boolean slidingEnabled = true;
            if (ActivityBase.currentFragment instanceof ClipDetailFragment) {
                slidingEnabled = ((ClipDetailFragment) ActivityBase.currentFragment).isHomeList();
            }
            activity.getSlidingMenu().setSlidingEnabled(slidingEnabled);
            // With clip detail showing, the title saved on page 1 comes back; any other fragment
            // gets currentTitle.
            if (ActivityBase.currentFragment instanceof ClipDetailFragment) {
                if (activity.pendingTitle != null) {
                    activity.setHeaderTitle(activity.pendingTitle);
                }
            } else {
                activity.setHeaderTitle(activity.currentTitle);
            }
            FunctionListFragment.hidePlayerOutsideLists();

            // R.string.downloaded is passed for the downloaded list, and 0 for every other
            // fragment.
            if (ActivityBase.currentFragment instanceof DownloadedListFragment) {
                activity.updateHeaderButtons(R.string.downloaded);
            } else {
                activity.updateHeaderButtons(0);
            }
            
            activity.updateZhanButton();
            break;
        case 1:
            activity.getSlidingMenu().setSlidingEnabled(false);
            activity.setZhanBackground(R.drawable.btn_back);
            activity.updateHeaderButtons(R.string.shares);
            if (ActivityBase.currentFragment instanceof ClipDetailFragment) {
            	// The title must be read here, before setHeaderTitle below replaces it with the
            	// operation label.
            	final TextView titleView = (TextView) activity.findViewById(R.id.headerTitle);
            	activity.pendingTitle = titleView.getText().toString();	
            }
			activity.setHeaderTitle(activity.getString(R.string.operation));
            PlayerPanel.getInstance().hide();
            
            // Each switch to page 1 issues a new request with a fresh ShareInstallListener.
            com.a.a.DeepShare.getNewUsage(new ShareInstallListener(this));
            break;
        default:
            break;
        }
	}

}
