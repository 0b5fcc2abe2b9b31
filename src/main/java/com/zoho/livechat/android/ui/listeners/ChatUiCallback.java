/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.zoho.livechat.android.ui.listeners;

public interface ChatUiCallback {}
