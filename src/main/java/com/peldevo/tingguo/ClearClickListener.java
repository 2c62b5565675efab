/*
 * Clears the share dialog's text box when the counter is tapped, resets the counter to 140 and
 * re-checks whether the send button shows.
 */
package com.peldevo.tingguo;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final ShareManager owner ;
    
    ClearClickListener(ShareManager shareManager) {
        owner =  shareManager;
    }
    
    @Override
    public void onClick(View v) {
        owner.editText.setText("");
        owner.charCountView.setText(String.valueOf(140));
        owner.updateSendButton();
    }
}
