/*
 * Command request that wraps a payload table; its operation key is a fixed prefix joined to the
 * command name.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import java.util.Hashtable;

public class CommandRequest extends Request2 {

	private String command;
	private String key;
	
	public CommandRequest(CommandType type, Hashtable payload) {
		// Type code 1 marks a command; MethodRequest uses 3.
		super(1, payload);
		this.command = type.toString();
		this.key = "teg@RS:" + type;
	}
	
	/**
	 * Example: SEND_MESSAGE gives the prefix followed by "cmsg".
	 */
	protected String describe() {
		return this.key;
	}
	
}
