/*
 * Base type for one timestamped device reading. Subclasses supply toJson, each building on the
 * {"t", "v"} object from buildJson, and toJsonArray serializes a whole timeline of them.
 */
package com.instabug.library.devicestate;

import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceStateEntry implements Serializable {

    /**
     * Defaults to 0 until setTimestamp runs.
     */
    private double timestamp;

    abstract JSONObject toJson() throws JSONException;

    JSONObject buildJson(Object v) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("t", timestamp);
        jsonObject.put("v", v);

        return jsonObject;
    }

    public static JSONArray toJsonArray(Collection<DeviceStateEntry> viewHolders) throws JSONException {
        ConcurrentLinkedQueue<DeviceStateEntry> holders;
        // A ConcurrentLinkedQueue is iterated directly, and its weakly consistent iterator
        // tolerates adds from other threads; any other collection is first copied into one.
        if (viewHolders instanceof ConcurrentLinkedQueue) {
            holders = (ConcurrentLinkedQueue<DeviceStateEntry>) viewHolders;
        } else {
            holders = new ConcurrentLinkedQueue<>(viewHolders);
        }

        JSONArray jsonArray = new JSONArray();
        for (DeviceStateEntry h : holders) {
            // Null entries are skipped, so the array can be shorter than the collection.
            if (h != null) {
                jsonArray.put(h.toJson());
            }
        }

        return jsonArray;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
}
