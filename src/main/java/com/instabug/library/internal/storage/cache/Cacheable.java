package com.instabug.library.internal.storage.cache;

import org.json.JSONException;

/**
 * A model that is cached in its JSON form.
 */
public interface Cacheable {
    String toJson() throws JSONException;

    /**
     * Expected to read back the string that toJson writes.
     */
    void fromJson(String json) throws JSONException;
}
