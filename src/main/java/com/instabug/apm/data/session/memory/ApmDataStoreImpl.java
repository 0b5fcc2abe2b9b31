/*
 * Implements both ApmDataStore and ApmCacheTraces in one object, so a single instance can be
 * passed wherever either type is needed; it keeps the trace helper, settings and logger given at
 * construction.
 */
package com.instabug.apm.data.session.memory;

import com.instabug.apm.data.session.ApmCacheTraces;
import com.instabug.apm.logger.internal.ApmLogger;
import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.util.helper.ApmTraceHelper;

public class ApmDataStoreImpl implements ApmDataStore, ApmCacheTraces {

    private final ApmTraceHelper traceHelper;
    private final ApmSettings settings;
    private final ApmLogger logger;

    public ApmDataStoreImpl(ApmTraceHelper traceHelper, ApmSettings settings, ApmLogger logger) {
        this.traceHelper = traceHelper;
        this.settings = settings;
        this.logger = logger;
    }
}
