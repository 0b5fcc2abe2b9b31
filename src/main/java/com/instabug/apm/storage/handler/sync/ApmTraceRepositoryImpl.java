/*
 * Implements ApmTraceRepository with a DatabaseManager and an ApmLogger, both supplied at
 * construction and kept in final fields.
 */
package com.instabug.apm.storage.handler.sync;

import com.instabug.apm.logger.internal.ApmLogger;
import com.instabug.library.internal.storage.cache.db.DatabaseManager;

public class ApmTraceRepositoryImpl implements ApmTraceRepository {

    private final DatabaseManager databaseManager;
    private final ApmLogger logger;

    public ApmTraceRepositoryImpl(DatabaseManager databaseManager, ApmLogger logger) {
        this.databaseManager = databaseManager;
        this.logger = logger;
    }
}
