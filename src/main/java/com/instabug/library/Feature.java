package com.instabug.library;

/**
 * The library's features that can be turned on or off.
 */
public enum Feature {
    BE_USER_ATTRIBUTES;

    public enum State {
        ENABLED, DISABLED
    }
}
