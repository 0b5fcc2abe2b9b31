package com.instabug.apm.data.cache;

import com.instabug.apm.storage.handler.counter.SyncTraceCache;
import com.instabug.apm.storage.handler.traces.TraceCacheManager;
import com.instabug.apm.storage.model.Trace;
import com.instabug.apm.locator.ApmServiceLocator;
import com.instabug.apm.settings.ApmSettings;

import java.util.List;

/**
 * Sits in front of TraceCacheManager and keeps the sync counters in SyncTraceCache up to date on
 * inserts and clears. Its collaborators are fetched from ApmServiceLocator once, at construction
 * time.
 */
public class TraceCacheImpl implements TraceCache {

    private TraceCacheManager database;
    private SyncTraceCache cacheListener;
    private ApmSettings sessionConfig;

    public TraceCacheImpl() {
        database = ApmServiceLocator.getTraceCacheManager();
        cacheListener = ApmServiceLocator.getSyncTraceCache();
        sessionConfig = ApmServiceLocator.getApmSettings();
    }

    private int getTraceCount(String sessionId, long limitTime) {
        return database.getTraceCount(sessionId, limitTime);
    }

    @Override
    public void clear() {
        database.clear();

        // Resets the counters together with the stored traces, so that the counts do not refer to
        // traces that no longer exist.
        if (cacheListener != null) cacheListener.clearCounts();
    }

    @Override
    public void deleteSession(String sessionId) {
        // Unlike clear, this leaves the counters for the session untouched.
        database.deleteSession(sessionId);
    }

    public void trimOld(long uploadWindow) {
        database.trimOld(uploadWindow);
    }

    @Override
    public List<Trace> getSessionTraces(String sessionId) {
        return database.getSessionTraces(sessionId);
    }

    @Override
    public long insert(String sessionId, Trace trace) {

        // Only a successful insert, where the result is not -1, updates the counters and trims old
        // traces. A failed insert has no side effects.
        long result = database.insert(sessionId, trace);

        if (result != -1) {
            if (cacheListener != null) {
                cacheListener.incrementInserted(sessionId, 1);
                // Counts the session's traces bounded by the file timeout. A count of zero is not
                // written, so the existing stored count is kept.
                final int traceCount = getTraceCount(sessionId, sessionConfig.getFileTimeoutMillis());

                if (traceCount > 0) {
                    cacheListener.updateTraceCount(sessionId, traceCount);
                }
            }
            // Trimming happens after every successful insert, using the upload interval as the
            // window. This keeps storage from growing past what can still be uploaded.
            trimOld(sessionConfig.getUploadIntervalMillis());
        }

        return result;
    }

    @Override
    public void update(Trace trace) {
        database.update(trace);
    }
}
