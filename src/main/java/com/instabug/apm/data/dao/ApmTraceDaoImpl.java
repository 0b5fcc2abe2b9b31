/*
 * Implements ApmTraceDao by holding four collaborators, the settings, a trace sync helper, an
 * exception handler and a logger, each set once in the constructor and kept in a final field.
 */
package com.instabug.apm.data.dao;

import com.instabug.apm.logger.internal.ApmLogger;
import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.storage.handler.counter.SyncTraceHelper;
import com.instabug.library.internal.utils.stability.handler.exception.ExceptionHandler;

public class ApmTraceDaoImpl implements ApmTraceDao {

    private final ApmSettings settings;
    private final SyncTraceHelper syncTraceHelper;
    private final ExceptionHandler exceptionHandler;
    private final ApmLogger logger;

    /**
     * Stores each argument as given; none is checked for null here.
     */
    public ApmTraceDaoImpl(ApmSettings settings, SyncTraceHelper syncTraceHelper, ExceptionHandler exceptionHandler, ApmLogger logger) {
        this.settings = settings;
        this.syncTraceHelper = syncTraceHelper;
        this.exceptionHandler = exceptionHandler;
        this.logger = logger;
    }
}
