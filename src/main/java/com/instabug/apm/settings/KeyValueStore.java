/*
 * Contract for storing values by string key and reading them back with a fallback default.
 */
package com.instabug.apm.settings;

public interface KeyValueStore {
    void put(String key, Object value);

    Object getIfSameType(String key, Object defaultValue);
}
