/*
 * Callback interface that receives the ShareMediaBase chosen for sharing.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.share.ShareMediaBase;

public interface ShareListener {

	void onShareSelected(ShareMediaBase shareMedia);

}
