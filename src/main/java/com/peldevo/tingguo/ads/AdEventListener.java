/*
 * Callbacks an ad uses to report that it was dismissed or clicked.
 */
package com.peldevo.tingguo.ads;

public interface AdEventListener {

	void onAdDismissed(AdBase adBase);

	void onAdClicked();
}
