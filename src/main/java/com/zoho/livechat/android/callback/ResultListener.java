/*
 * Completion callback: onComplete receives a Result, an empty marker interface that implementers
 * extend.
 */
package com.zoho.livechat.android.callback;

public interface ResultListener {

    interface Result {

    }

    void onComplete(Result result);
}
