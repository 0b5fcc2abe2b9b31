package com.zoho.livechat.android.network.messaging.protocol.request.uuid;

import java.util.UUID;

/*
 * Utility class for UUID generation
 */
public class UuidGenerator {

	/*
	 * Generate a random UUID string
	 */
	public static String generate() {
		// A random version 4 UUID in the standard 36-character text form.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

}
