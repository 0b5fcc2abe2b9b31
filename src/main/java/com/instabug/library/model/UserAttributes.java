package com.instabug.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's attributes as the server sends them: a JSON object of keys and string values.
 */
public class UserAttributes {

    /**
     * Keeps keys in the order they were read.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns non-string values into text. Calling fromJson again adds to the map
            // and overwrites repeated keys.
            attributes.put(key, object.getString(key));
        }
    }

    public Map<String, String> getAll() {
        // Returns the map itself, not a copy.
        return attributes;
    }
}
