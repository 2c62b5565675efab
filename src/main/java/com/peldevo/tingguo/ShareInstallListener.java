/*
 * Handles the new-usage counts that ViewFlowSelectListener requests when page 1 opens. Each new
 * install earns 100 and each new open 10 through GuoheManager, and each kind has its own toast.
 * When either count is nonzero, DeepShare.clearNewUsage is then called with a ShareResultListener.
 */
package com.peldevo.tingguo;

import android.util.Log;

class ShareInstallListener implements com.a.a.a.NewUsageListener {

	/**
	 * Used only for its activity, to build and show the toasts.
	 */
	final ViewFlowSelectListener flowListener;
	
	ShareInstallListener(ViewFlowSelectListener listener) {
		this.flowListener = listener;
	}
	
	@Override
	public void onFailed(String error) {
	}

	@Override
	public void onNewUsage(int newInstall, int newOpen) {
		Log.d("ActivityBase", "new Install:" + newInstall + "; newOpen:" + newOpen);
		// When both counts are zero, there is no toast, no credit and no clear call.
		if (newInstall != 0 || newOpen != 0) {
    		if (newInstall != 0) {
	    		// The count is formatted as a string into the resource pattern; for example, 3
	    		// installs give a delta of 300.
	    		final String message = String.format(flowListener.activity.getString(R.string.share_new_install), String.valueOf(newInstall));
	    		flowListener.activity.showToastMessage(message);
	    		
	    		GuoheManager.getInstance().addGuoheDelta(100*newInstall, true);
    		}
    		if (newOpen != 0) {
    			final String message = String.format(flowListener.activity.getString(R.string.share_new_open), String.valueOf(newOpen));
	    		flowListener.activity.showToastMessage(message);
	    		
	    		GuoheManager.getInstance().addGuoheDelta(10*newOpen, true);
    		}
	    	
	    	if (newInstall != 0 || newOpen != 0) {
		    	com.a.a.DeepShare.clearNewUsage(new ShareResultListener(this));
	    	}
    	}
	}

}
