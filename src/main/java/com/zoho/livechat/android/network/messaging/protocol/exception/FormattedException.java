/*
 * Checked exception that keeps its own copy of the message and returns it from
 * getLocalizedMessage. When the formatted flag is set, the message is treated as a
 * java.text.MessageFormat pattern and filled with formatArgs. Otherwise the stored text is
 * returned as given.
 */
package com.zoho.livechat.android.network.messaging.protocol.exception;

import java.text.MessageFormat;

/*
 * Base exception
 * 		support for parameterized (formatted) message, using java.text.MessageFormat
 */
@SuppressWarnings("serial")
public class FormattedException extends Exception {
	
	private String message;
	private String[] formatArgs;
	
	private boolean formatted;
	
	public FormattedException(String message) {
		super(message);
		this.message = message;
		this.formatted = false;
	}
	
	/**
	 * The constructor sets formatted to false, so this returns the message passed to the
	 * constructor.
	 */
	public String getLocalizedMessage() {
		if(formatted)
			return MessageFormat.format(this.message, formatArgs);
		return this.message;
	}
	
}
