/*
 * Declares no methods; RequestManager only stores an instance of it.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

public interface ConnectionListener {
	
}
