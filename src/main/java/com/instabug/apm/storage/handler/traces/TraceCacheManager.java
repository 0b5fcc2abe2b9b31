package com.instabug.apm.storage.handler.traces;

import com.instabug.apm.data.cache.TraceCache;

/**
 * The trace storage under TraceCacheImpl: TraceCache's calls plus counting and trimming by age.
 * insert returns the new trace's id, or -1 when nothing was stored.
 */
public interface TraceCacheManager extends TraceCache {

    /**
     * Counts the session's traces that started within the last limitTime milliseconds.
     */
    int getTraceCount(String sessionId, long limitTime);

    /**
     * Deletes the traces that started more than window milliseconds ago.
     */
    void trimOld(long window);
}
