/*
 * Callback invoked once with no arguments when an operation completes.
 */
package com.zoho.livechat.android.ui.listeners;

public interface CompletionListener {

    void onComplete();
}
