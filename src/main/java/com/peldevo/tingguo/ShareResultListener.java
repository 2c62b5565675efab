/*
 * Callback passed to DeepShare.clearNewUsage; it keeps the ShareInstallListener that made the call
 * and ignores failures.
 */
package com.peldevo.tingguo;

class ShareResultListener implements com.a.a.a.ClearUsageListener {

	final ShareInstallListener installListener;

	ShareResultListener(ShareInstallListener listener) {
		this.installListener = listener;
	}
	
	@Override
	public void onFailed(String error) {
	}

}
