/*
 * Holds one battery reading and round-trips it through JSON: toJson adds the plugged flag to the
 * "t"/"v" object built by the base class, and parseTimeline turns a JSON array back into readings,
 * one per element, in array order.
 */
package com.instabug.library.devicestate;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery reading: the battery level goes to "v", the plugged flag to "plugged".
 */
public class BatteryEntry extends DeviceStateEntry {

	private float level;

	private boolean plugged;

	public BatteryEntry(float level, boolean plugged) {
		this.level = level;
		this.plugged = plugged;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject jsonObject = buildJson(level);
		jsonObject.put("plugged", plugged);

		return jsonObject;
	}

	/**
	 * Each of "v", "plugged" and "t" is required; a missing key throws JSONException, which ends
	 * parseTimeline and passes up to its caller.
	 */
	private static BatteryEntry fromJson(JSONObject json) throws JSONException {
		BatteryEntry entry = new BatteryEntry((float)json.getDouble("v"), json.getBoolean("plugged"));
		entry.setTimestamp(json.getDouble("t"));

		return entry;
	}

	static Collection<DeviceStateEntry> parseTimeline(JSONArray timeline) throws JSONException {
		Collection<DeviceStateEntry> entries = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < timeline.length(); ++i) {
			entries.add(BatteryEntry.fromJson(timeline.getJSONObject(i)));
		}

		return entries;
	}
}
