/*
 * Callback that receives each countdown tick in seconds, then the finish.
 */
package com.zoho.livechat.android.ui.listeners;

public interface CountdownListener {
    void onTick(int seconds);

    void onCountdownFinished();
}
