/*
 * Only afterTextChanged acts, so ShareManager.updateCharCount runs once per completed edit. The
 * other two callbacks are left empty.
 */
package com.peldevo.tingguo;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The share dialog's text watcher: after each edit, updateCharCount takes the editor's text into
 * the current share and updates the count and the send button.
 */
class CharCountWatcher implements TextWatcher {
    final ShareManager owner;

    CharCountWatcher(ShareManager shareManager) {
        owner = shareManager;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is not passed on. updateCharCount receives null instead.
        owner.updateCharCount(null);
    }
}
