/*
 * Callbacks PopAd posts to the app as its pop-up ad is shown, clicked or closed.
 */
package com.jalbedor.adsdk;

public interface PopADListener {
	/** 当广告触发点击时 */
	public void popADClicked();

	/** 当广告关闭时 */
	public void popADClosed();

	/** 当点击广告后，广告详细关闭时 */
	public void adpageClosed();

	/** 当网络不可达时 */
	public void networkNotAvailable();

	/** 当无广告可显示时 */
	public void noAdFound();
}
