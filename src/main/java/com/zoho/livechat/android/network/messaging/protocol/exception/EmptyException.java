/*
 * Exception with a null message; its protected constructor passes null, so getLocalizedMessage
 * returns null.
 */
package com.zoho.livechat.android.network.messaging.protocol.exception;

/*
 * Exception without a message
 */
@SuppressWarnings("serial")
public class EmptyException extends FormattedException {
	
	protected EmptyException() {
		super(null);
	}
	
}
