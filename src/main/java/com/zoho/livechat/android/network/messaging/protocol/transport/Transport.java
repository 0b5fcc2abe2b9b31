/*
 * Abstract connection that RequestManager connects, checks for status and uses to write JSON text.
 */
package com.zoho.livechat.android.network.messaging.protocol.transport;

import com.zoho.livechat.android.network.messaging.protocol.exception.EmptyException;

public abstract class Transport {

	public abstract boolean isConnected();

	public abstract void connect();

	public abstract boolean send(String message) throws EmptyException;
	
}
