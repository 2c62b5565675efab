/*
 * Send-button handler that rejects text over 140 characters with a toast. Otherwise it closes the
 * dialog and posts once for each checked box, using that target's own text and passing the manager
 * as the result listener.
 */
package com.peldevo.tingguo;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.peldevo.tingguo.share.ShareMediaBase;

class SendClickListener implements View.OnClickListener {
	final ShareManager owner ;

	SendClickListener(ShareManager shareManager) {
		owner = shareManager;
	}

	@Override
	public void onClick(View v) {
		Log.d("ShareManager", "length:"+owner.editText.getText().length());
		if(owner.editText.getText().length() > 140){
		    ActivityBase.instance.showToastText(R.string.share_textTooLong);
		}else{
		    // 关闭
	        if (owner.dialog != null) {

	            // Unlike the close button, this leaves both maps filled, so the loop below can
	            // still read checkBoxToShare.
	            owner.dialog.dismiss();
	            owner.dialog = null;
	        }
	        // 逐个分享
	        for (CheckBox cb : owner.checkBoxToShare.keySet()) {
	            if (cb.isChecked()) {
	                ShareMediaBase share = owner.checkBoxToShare.get(cb);
	                
	                // The content is set on the service just before each directShare, so each
	                // target posts its own text.
	                owner.socialService.setShareContent(share.getShareText());
	                owner.socialService.directShare(owner.activity, share.getShareMedia(), owner);
	    
	            }
	        }
		}
	}
}
