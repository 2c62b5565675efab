/*
 * Button view that starts an update download through ZipManager and shows a busy state until
 * ZipManager reports a result. showUpdating switches the look to busy and registers an
 * UpdateCompleteListener, which restores the idle look when the update ends. A view created while
 * an update is already running starts in the busy state.
 */
package com.peldevo.tingguo.operations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.peldevo.tingguo.ActivityBase;
import com.peldevo.tingguo.R;
import com.peldevo.tingguo.ZipManager;

public class UpdateButton extends FrameLayout implements View.OnClickListener {

    ProgressBar progressBar;
    Button updateButton;

    public UpdateButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UpdateButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpdateButton(final Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.operation_update_btn, this);
        progressBar = ((ProgressBar)findViewById(R.id.progressBarNrgx));
        updateButton = ((Button)findViewById(R.id.btnUpdate));
        // Checked at construction so that a recreated screen reflects an update that is still
        // running.
        if (ZipManager.isUpdating()) {
            showUpdating();
        }
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // When checkNetworkAvailable returns false, the click does nothing further here and the
        // button stays enabled.
        if (ActivityBase.instance.checkNetworkAvailable()) {
            // The listener is registered inside showUpdating before updateFromServer is called, so
            // a result reported during that call can still reach this view.
            showUpdating();
            ZipManager.getInstance().updateFromServer();
        }
    }

    public void showUpdating() {
        progressBar.setVisibility(View.VISIBLE);
        updateButton.setEnabled(false);
        updateButton.setText(R.string.settings_gxz);

        // Each call registers a new listener instance.
        ZipManager.getInstance().addListener(new UpdateCompleteListener(this));
    }
}
