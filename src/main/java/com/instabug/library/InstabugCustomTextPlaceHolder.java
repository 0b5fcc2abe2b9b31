package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

/**
 * Texts the app puts in place of the library's own, by key.
 */
public class InstabugCustomTextPlaceHolder {
    /**
     * Static, so shared by the whole process. get returns null for a key never set.
     */
    private static final Map<Key, String> placeHolders = new EnumMap<>(Key.class);

    public enum Key {
        INVOCATION_HEADER
    }

    /**
     * EnumMap throws NullPointerException for a null key. A null text reads back the same as
     * unset.
     */
    public static synchronized void set(Key key, String text) {
        placeHolders.put(key, text);
    }

    public static synchronized String get(Key key) {
        return placeHolders.get(key);
    }
}
