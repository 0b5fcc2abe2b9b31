package com.zoho.livechat.android.ui.listeners;

import java.util.Hashtable;

/**
 * Receives a form action as a message plus the raw form data table.
 */
public interface FormActionListener {

    void onFormAction(String message, Hashtable formData);
}
