/*
 * Creates one shared bus lazily on the first request; the synchronized getter keeps two concurrent
 * first calls from making two buses.
 */
package com.instabug.library.core.eventbus;

/**
 * The process-wide bus for session-crashed events.
 */
public class OnSessionCrashedEventBus {

    private static OnSessionCrashedEventBus instance;

    public static synchronized OnSessionCrashedEventBus getInstance() {
        if (instance == null) {
            instance = new OnSessionCrashedEventBus();
        }
        return instance;
    }
}
