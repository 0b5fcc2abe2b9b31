/*
 * Callback invoked with a form's message and its submitted data table.
 */
package com.zoho.livechat.android.ui.listeners;

import java.util.Hashtable;

public interface FormSubmitListener {
    void onFormSubmit(String message, Hashtable formData);
}
