package com.instabug.library.networkv2.userattributes;

/**
 * Why the user attributes could not be synced.
 */
public class SyncException extends Exception {
    /**
     * Holds only a message; no cause is attached.
     */
    public SyncException(String message) {
        super(message);
    }
}
