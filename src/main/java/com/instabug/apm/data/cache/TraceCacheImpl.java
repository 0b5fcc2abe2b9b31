/*
 * Stores traces through a TraceCacheManager and, after each successful insert, updates per-session
 * counters in a SyncTraceCache and trims old traces. The three collaborators are fetched once from
 * ApmServiceLocator when the object is built. Any later replacement of those services in the
 * locator is not seen by an existing instance.
 */
package com.instabug.apm.data.cache;

import com.instabug.apm.storage.handler.counter.SyncTraceCache;
import com.instabug.apm.storage.handler.traces.TraceCacheManager;
import com.instabug.apm.storage.model.Trace;
import com.instabug.apm.locator.ApmServiceLocator;
import com.instabug.apm.settings.ApmSettings;

import java.util.List;

public class TraceCacheImpl implements TraceCache {

    private TraceCacheManager traceCacheManager;
    /**
     * Kept as a strong reference, so the locator's weakly held SyncTraceCache stays reachable
     * while this object lives.
     */
    private SyncTraceCache syncTraceCache;
    private ApmSettings settings;

    public TraceCacheImpl() {
        traceCacheManager = ApmServiceLocator.getTraceCacheManager();
        syncTraceCache = ApmServiceLocator.getSyncTraceCache();
        settings = ApmServiceLocator.getApmSettings();
    }

    private int getTraceCount(String sessionId, long limitTime) {
        return traceCacheManager.getTraceCount(sessionId, limitTime);
    }

    @Override
    public void clear() {
        traceCacheManager.clear();

        // The null check lets clear work even without a sync counter; stored traces are cleared
        // either way.
        if (syncTraceCache != null) syncTraceCache.clearCounts();
    }

    @Override
    public void deleteSession(String sessionId) {
        traceCacheManager.deleteSession(sessionId);
    }

    public void trimOld(long uploadWindow) {
        traceCacheManager.trimOld(uploadWindow);
    }

    @Override
    public List<Trace> getSessionTraces(String sessionId) {
        return traceCacheManager.getSessionTraces(sessionId);
    }

    @Override
    public long insert(String sessionId, Trace trace) {

        long result = traceCacheManager.insert(sessionId, trace);

        // A result of -1 skips counting and trimming; the value is returned unchanged to the
        // caller.
        if (result != -1) {
            if (syncTraceCache != null) {
                syncTraceCache.incrementInserted(sessionId, 1);
                // The trace count is queried with the file timeout as its time limit, and is
                // written only when positive, so a zero count leaves the stored count as it was.
                final int traceCount = getTraceCount(sessionId, settings.getFileTimeoutMillis());

                if (traceCount > 0) {
                    syncTraceCache.updateTraceCount(sessionId, traceCount);
                }
            }
            // Trimming runs after every successful insert, even when no SyncTraceCache is present,
            // using the upload interval as the window.
            trimOld(settings.getUploadIntervalMillis());
        }

        return result;
    }

    @Override
    public void update(Trace trace) {
        traceCacheManager.update(trace);
    }
}
