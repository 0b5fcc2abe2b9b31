package com.instabug.library;

/**
 * The library's features that can be turned on or off.
 */
public enum Feature {
    BE_USER_ATTRIBUTES, WHITE_LABELING, VZ_MESSAGES_CUSTOM_APPRATING_UI;

    public enum State {
        /**
         * InstabugCore treats a feature with no stored state as DISABLED.
         */
        ENABLED, DISABLED
    }
}
