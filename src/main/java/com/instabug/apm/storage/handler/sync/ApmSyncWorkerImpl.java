/*
 * Implements ApmSyncWorker from five collaborators given at construction: a cache repository, a
 * trace repository, settings, an Executor and a SyncTraceCache, each kept in a final field.
 */
package com.instabug.apm.storage.handler.sync;

import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.storage.handler.counter.SyncTraceCache;

import java.util.concurrent.Executor;

public class ApmSyncWorkerImpl implements ApmSyncWorker {

    private final ApmCacheRepository cacheRepository;
    private final ApmTraceRepository traceRepository;
    private final ApmSettings settings;
    private final Executor executor;
    private final SyncTraceCache syncTraceCache;

    /**
     * Stores each argument as given, with no null checks.
     */
    public ApmSyncWorkerImpl(ApmCacheRepository cacheRepository, ApmTraceRepository traceRepository, ApmSettings settings, Executor executor, SyncTraceCache syncTraceCache) {
        this.cacheRepository = cacheRepository;
        this.traceRepository = traceRepository;
        this.settings = settings;
        this.executor = executor;
        this.syncTraceCache = syncTraceCache;
    }
}
