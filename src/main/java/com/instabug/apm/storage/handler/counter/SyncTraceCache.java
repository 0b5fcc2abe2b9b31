package com.instabug.apm.storage.handler.counter;

/**
 * Per-session counters of stored traces, read when the traces are synced.
 */
public interface SyncTraceCache {

    void incrementInserted(String sessionId, int count);

    void updateTraceCount(String sessionId, int count);

    void clearCounts();
}
