/*
 * Restores UpdateButton's idle look once ZipManager reports that an update has ended.
 */
package com.peldevo.tingguo.operations;

import android.view.View;

import com.peldevo.tingguo.R;
import com.peldevo.tingguo.ZipUpdateListener;

class UpdateCompleteListener implements ZipUpdateListener {
    final UpdateButton button;

    UpdateCompleteListener(final UpdateButton button) {
        this.button = button;
    }

    @Override
    public void onUpdateResult(final boolean success) {
        button.progressBar.setVisibility(View.INVISIBLE);
        button.updateButton.setEnabled(true);
        button.updateButton.setText(R.string.settings_ljgx);
    }
}
