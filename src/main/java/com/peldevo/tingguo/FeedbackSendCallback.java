/*
 * Response parser for the feedback request; it ignores the response entity and returns null, since
 * FeedbackSendTask judges success only by whether the request throws.
 */
package com.peldevo.tingguo;

import com.peldevo.tingguo.httpclient.WebClient;

import org.apache.http.HttpEntity;

class FeedbackSendCallback implements WebClient.ResponseParser {
    final FeedbackSendTask task;

    FeedbackSendCallback(FeedbackSendTask task) {
        this.task = task;
    }

    @Override
    public Object parse(HttpEntity entity) {
        return null;
    }
}
