/*
 * Callback receiving data as a map of string keys to values.
 */
package com.zoho.livechat.android.ui.listeners;

import java.util.Map;

public interface DataListener {

    void onDataReceived(Map<String, Object> data);
}
