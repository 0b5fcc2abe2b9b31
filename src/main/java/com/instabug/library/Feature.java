package com.instabug.library;

public enum Feature {
    WHITE_LABELING, VZ_MESSAGES_CUSTOM_APPRATING_UI;

    public enum State {
        ENABLED, DISABLED
    }
}
