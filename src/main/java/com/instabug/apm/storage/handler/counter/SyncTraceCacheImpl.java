/*
 * Keeps two per-session integer counts in separate maps, one added to and one overwritten, with
 * every method synchronized on the instance so reads and writes from different threads do not
 * interleave.
 */
package com.instabug.apm.storage.handler.counter;

import java.util.HashMap;
import java.util.Map;

public class SyncTraceCacheImpl implements SyncTraceCache {

    private final Map<String, Integer> insertedCounts = new HashMap<>();
    private final Map<String, Integer> traceCounts = new HashMap<>();

    @Override
    public synchronized void incrementInserted(String sessionId, int count) {
        // Adds to the stored total, reading 0 for an unseen session: adding 2 then 3 leaves 5; int
        // overflow wraps without error.
        insertedCounts.put(sessionId, getInsertedCount(sessionId) + count);
    }

    @Override
    public synchronized void updateTraceCount(String sessionId, int count) {
        traceCounts.put(sessionId, count);
    }

    @Override
    public synchronized void clearCounts() {
        insertedCounts.clear();
        traceCounts.clear();
    }

    public synchronized int getInsertedCount(String sessionId) {
        Integer count = insertedCounts.get(sessionId);
        // A session never recorded reads as 0, the same as a stored zero.
        return count != null ? count : 0;
    }

    public synchronized int getTraceCount(String sessionId) {
        Integer count = traceCounts.get(sessionId);
        return count != null ? count : 0;
    }
}
