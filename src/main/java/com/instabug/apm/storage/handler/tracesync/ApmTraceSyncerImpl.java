/*
 * Implements ApmTraceSyncer from a trace writer, a trace cache reader, settings and a
 * SyncTraceCache, all passed to the constructor and kept in final fields.
 */
package com.instabug.apm.storage.handler.tracesync;

import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.storage.handler.counter.SyncTraceCache;

public class ApmTraceSyncerImpl implements ApmTraceSyncer {

    private final ApmTraceWriter writer;
    private final ApmTraceCacheReader cacheReader;
    private final ApmSettings settings;
    private final SyncTraceCache syncTraceCache;

    /**
     * Stores each argument as given, without null checks.
     */
    public ApmTraceSyncerImpl(ApmTraceWriter writer, ApmTraceCacheReader cacheReader, ApmSettings settings, SyncTraceCache syncTraceCache) {
        this.writer = writer;
        this.cacheReader = cacheReader;
        this.settings = settings;
        this.syncTraceCache = syncTraceCache;
    }
}
