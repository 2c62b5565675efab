/*
 * Sends the feedback form in the background and reports the outcome on the fragment's screen.
 * sendInBackground takes the common request parameters from GuoheManager, adds the form JSON as
 * "fdbk" and issues the request to App.customUrl. It returns false when the JSON cannot be built
 * or when WebClient throws, and only the latter sets error. onSendResult hides the spinner and
 * then either goes to menu item 0, shows a success toast and clears the form, or makes the button
 * clickable again. On failure it picks a network-error message when error is set and a generic
 * failure toast otherwise.
 */
package com.peldevo.tingguo;

import android.util.Log;
import android.view.View;

import com.peldevo.tingguo.httpclient.BaseAsyncTask;
import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FeedbackSendTask extends BaseAsyncTask {
    final FeedbackFragment fragment;

    private final View sendButton;

    FeedbackSendTask(final FeedbackFragment fragment, View sendButton) {
        super();
        this.fragment = fragment;
        this.sendButton = sendButton;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.sendInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // sendInBackground returns only true or false, never null, so the unboxing in onSendResult
        // cannot fail on a null.
        this.onSendResult((Boolean) result);
    }

    protected Boolean sendInBackground(final Void... params) {
        List<NameValuePair> pairs = GuoheManager.getInstance().buildRequestParams();
        String fdbk;
        try {
            fdbk = fragment.buildFeedbackJson();
        } catch (IOException e) {
            e.printStackTrace();
            // A JSON failure leaves error null, so the user sees the generic failure toast rather
            // than the network error.
            return false;
        }
        pairs.add(new BasicNameValuePair("fdbk", fdbk));

        try {
            WebClient.getInstance().getWithParams(App.customUrl, pairs, new FeedbackSendCallback(this));
        } catch (WebClientException e) {
            e.printStackTrace();
            error = e;
            return false;
        }
        return true;
    }

    protected void onSendResult(Boolean result) {
        // The fragment's view may be gone by the time the request finishes, so a missing view or
        // spinner is only logged.
        View v = fragment.getView();
        if (v != null && v.findViewById(R.id.fbProgressWaiting) != null) {
            v.findViewById(R.id.fbProgressWaiting).setVisibility(View.INVISIBLE);
        } else {
            Log.e("FragmentFeedback", "getView() not found or fbProgressWaiting not found");
        }
        if (result) {
            // Success switches the menu back to item 0 before clearing the form.
            FunctionListFragment.selectItem(0);
            ((ActivityBase) fragment.getActivity()).showToastSuccess();
            this.fragment.resetForm();
        } else {
            sendButton.setClickable(true);
            if (error != null) {
                ((ActivityBase) fragment.getActivity()).showNetworkError();
            } else {
                ((ActivityBase) fragment.getActivity()).showToastFail();
            }
        }
    }

    /**
     * Set only by sendInBackground when WebClient throws; onSendResult reads it to choose between
     * the network-error and failure messages.
     */
    WebClientException error;
}
