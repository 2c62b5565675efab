/*
 * Feedback form with two radio groups, four checkboxes, and comment and email fields. Every input
 * reports its changes to this fragment, which enables the send button only while hasInput finds
 * something filled in. A send click hides the keyboard, shows a progress view, blocks the button
 * and starts FeedbackSendTask. That task calls buildFeedbackJson from its doInBackground step and
 * calls resetForm after a successful send. buildFeedbackJson turns the checked radio ids and the
 * two text fields into option ids through optionIds, so onCreateView must fill that map first.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FeedbackFragment extends Fragment implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 将R.id.fb*的int id对应到反馈选项的id
     */
    private final SparseArray<Integer> optionIds = new SparseArray<Integer>();
    /**
     * Both fields are set in onCreateView and stay null when it ran without a container; resetForm
     * and hideKeyboard dereference them.
     */
    private EditText etComments;
    private EditText etEmail;
    /** 反馈页面的checkbox ids，用于判断是否有提交内容 **/
    private final int[] checkBoxIds = { R.id.fbGetGuohe1, R.id.fbGetGuohe2, R.id.fbGetGuohe3, R.id.fbGetGuohe4 };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With no container, no view is built and the id map stays empty, so the fragment shows
        // nothing.
        if (container != null) {
            // Runs on every view creation; put replaces existing keys, so repeated calls leave the
            // same fourteen entries.
            initIdMap();
            v = inflater.inflate(R.layout.fragment_feedback, null);
            // The send button is routed through onClick, which dispatches on the view id.
            v.findViewById(R.id.btnSend).setOnClickListener(this);
            etComments = (EditText) v.findViewById(R.id.fbComments);
            // All text fields, radio groups and checkboxes share this fragment as listener, so any
            // change re-evaluates the send button.
            etComments.addTextChangedListener(this);
            etEmail = (EditText) v.findViewById(R.id.fbEmail);
            etEmail.addTextChangedListener(this);

            RadioGroup howManyGroup = (RadioGroup) v.findViewById(R.id.fbHowMany);
            howManyGroup.setOnCheckedChangeListener(this);
            RadioGroup adjustVolumeGroup = (RadioGroup) v.findViewById(R.id.fbAdjustVolume);
            adjustVolumeGroup.setOnCheckedChangeListener(this);
            for (int checkBoxId : checkBoxIds) {
                ((CheckBox) v.findViewById(checkBoxId)).setOnCheckedChangeListener(this);
            }
        }
        return v;
    }

    /**
     * Clearing the fields, groups and boxes fires the change listeners, so the send button ends up
     * disabled once the form is empty.
     */
    final void resetForm() {
        etComments.setText("");
        etEmail.setText("");
        View v = getView();
        ((RadioGroup) v.findViewById(R.id.fbHowMany)).clearCheck();
        ((RadioGroup) v.findViewById(R.id.fbAdjustVolume)).clearCheck();
        for (int checkBoxId : checkBoxIds) {
            ((CheckBox) v.findViewById(checkBoxId)).setChecked(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets the initial disabled state, because the listeners fire only on later changes.
        updateSendButton();
    }

    /**
     * Maps view ids to the numeric option ids written into the feedback JSON. buildFeedbackJson
     * looks up the checked radio ids and the comment and email ids here.
     */
    private void initIdMap() {
        optionIds.put(R.id.fbHowMany1, 38);
        optionIds.put(R.id.fbHowMany2, 39);
        optionIds.put(R.id.fbHowMany3, 40);
        optionIds.put(R.id.fbHowMany4, 41);
        optionIds.put(R.id.fbGetGuohe1, 24);
        optionIds.put(R.id.fbGetGuohe2, 25);
        optionIds.put(R.id.fbGetGuohe3, 26);
        optionIds.put(R.id.fbGetGuohe4, 27);
        optionIds.put(R.id.fbHowOften1, 42);
        optionIds.put(R.id.fbHowOften2, 43);
        optionIds.put(R.id.fbHowOften3, 44);
        optionIds.put(R.id.fbHowOften4, 45);
        optionIds.put(R.id.fbComments, 7);
        optionIds.put(R.id.fbEmail, 9);
    }

    /**
     * Writes a JSON array of exactly four objects in a fixed order: the HowMany choice, the
     * AdjustVolume choice, the comments and the email. For example, with fbHowMany2 checked,
     * nothing in AdjustVolume, comments "hi" and an empty email, the result is
     * [{"id":39},{"id":""},{"id":7,"txt":"hi"},{"id":9,"txt":""}], spread over indented lines. An
     * IOException here makes FeedbackSendTask report failure.
     */
    final String buildFeedbackJson() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonWriter w = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        w.setIndent("  ");
        w.beginArray();

        // fbHowMany selected
        int selectedId = ((RadioGroup) getView().findViewById(R.id.fbHowMany)).getCheckedRadioButtonId();
        w.beginObject();
        if (selectedId >= 0) {
            // The checked button's id must be a key in optionIds. Otherwise get returns null and
            // unboxing to int throws NullPointerException.
            int option = optionIds.get(selectedId);
            w.name("id");
            w.value(option);
        } else {
            w.name("id");
            // An unanswered group still gets an id key, with an empty string in place of a number.
            w.value("");
        }

        w.endObject();
        // fbAdjustVolume selected
        selectedId = ((RadioGroup) getView().findViewById(R.id.fbAdjustVolume)).getCheckedRadioButtonId();
        w.beginObject();
        if (selectedId >= 0) {
            int option = optionIds.get(selectedId);
            w.name("id");
            w.value(option);
        } else {
            w.name("id");
            w.value("");
        }
        w.endObject();

        // comments
        EditText etComments = (EditText) getView().findViewById(R.id.fbComments);

        w.beginObject();
        w.name("id");
        w.value(optionIds.get(R.id.fbComments));
        w.name("txt");
        w.value(etComments.getText().toString());
        w.endObject();

        w.beginObject();
        w.name("id");
        w.value(optionIds.get(R.id.fbEmail));
        EditText etEmail = (EditText) getView().findViewById(R.id.fbEmail);
        w.name("txt");
        w.value(etEmail.getText().toString());
        w.endObject();
        w.endArray();
        // Closing flushes the buffered OutputStreamWriter into out; without it, out.toString()
        // could miss the tail of the JSON.
        w.close();
        return out.toString();
    }

    /**
     * The keyboard is hidden, the spinner shown and the button blocked before the task starts.
     * FeedbackSendTask hides the spinner and makes the button clickable again on failure.
     */
    public void onSendClick(View btn) {
        hideKeyboard();
        getView().findViewById(R.id.fbProgressWaiting).setVisibility(View.VISIBLE);
        // Blocking relies on clickability, not the enabled state, which updateSendButton keeps
        // changing as the user types.
        btn.setClickable(false);
        new FeedbackSendTask(this, btn).execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                onSendClick(v);
                break;
        }
    }

    private void updateSendButton() {
        // getView() is null before the view exists and after it is destroyed, and a change
        // callback can arrive at either time.
        if (getView() == null)
            return;
        View send = getView().findViewById(R.id.btnSend);
        if (hasInput()) {
            send.setEnabled(true);
        } else {
            send.setEnabled(false);
        }
    }

    /**
     * Returns true on the first checked box, selected radio button or non-empty field, in that
     * order. A field holding only spaces counts as input, since TextUtils.isEmpty checks only for
     * null or zero length.
     */
    private boolean hasInput() {
        for (int id : checkBoxIds) {
            if (((CheckBox) getView().findViewById(id)).isChecked()) {
                return true;
            }
        }
        if (((RadioGroup) getView().findViewById(R.id.fbHowMany)).getCheckedRadioButtonId() != -1) {
            return true;
        }

        if (((RadioGroup) getView().findViewById(R.id.fbAdjustVolume)).getCheckedRadioButtonId() != -1) {
            return true;
        }

        if (!TextUtils.isEmpty(((EditText) getView().findViewById(R.id.fbEmail)).getText().toString())) {
            return true;
        }

        if (!TextUtils.isEmpty(((EditText) getView().findViewById(R.id.fbComments)).getText().toString())) {
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The text, radio and checkbox callbacks all only recompute the send button; the before and on
     * text callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateSendButton();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSendButton();
    }

    /**
     * Any view's application window token identifies the same window, so the comments field serves
     * even when the email field has focus. HIDE_NOT_ALWAYS leaves a keyboard open that was shown
     * with SHOW_FORCED.
     */
    public void hideKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComments.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
