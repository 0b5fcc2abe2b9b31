package com.zoho.livechat.android.network.messaging.protocol.exception;

/*
 * Thrown when a message cannot be built, e.g. for an unsupported header
 */
@SuppressWarnings("serial")
public class MessageException extends FormattedException {

	/**
	 * The message text is returned as is, with no format arguments attached.
	 */
	public MessageException(String message) {
		super(message);
	}
	
}
