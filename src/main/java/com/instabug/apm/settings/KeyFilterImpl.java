/*
 * Accepts a key only when the settings' tracked-key set is non-null and contains it, reading the
 * set afresh on each call so a replaced set takes effect at once.
 */
package com.instabug.apm.settings;

import java.util.Set;

/**
 * Passes the keys that the settings track.
 */
public class KeyFilterImpl implements KeyFilter {

    private final ApmSettings settings;

    public KeyFilterImpl(ApmSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean accepts(String key) {
        Set<String> keys = settings.getTrackedKeys();
        return keys != null && keys.contains(key);
    }
}
