/*
 * Keeps values in an in-memory ArrayMap and returns a stored value only when it is non-null and
 * the default is an instance of its class.
 */
package com.instabug.apm.settings;

import androidx.collection.ArrayMap;

import java.util.Map;

public class MapKeyValueStore implements KeyValueStore {

    private Map<String, Object> values = new ArrayMap<>();

    @Override
    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    @Override
    public Object getIfSameType(String key, Object defaultValue) {
        Object value = this.values.get(key);
        // Example: a stored Integer 5 with default Integer 0 returns 5; with default Long 0L, or
        // with a null default, the default comes back.
        return value != null && value.getClass().isInstance(defaultValue) ? value : defaultValue;
    }

}
