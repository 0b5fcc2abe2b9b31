/*
 * Holds the DatabaseManager, ExceptionHandler and ApmLogger it is given, each in a final field set
 * once by the constructor.
 */
package com.instabug.apm.storage.handler.counter;

import com.instabug.apm.logger.internal.ApmLogger;
import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.utils.stability.handler.exception.ExceptionHandler;

public class SyncTraceHelper {

    private final DatabaseManager databaseManager;
    private final ExceptionHandler exceptionHandler;
    private final ApmLogger logger;

    /**
     * Takes the collaborators as given, without null checks.
     */
    public SyncTraceHelper(DatabaseManager databaseManager, ExceptionHandler exceptionHandler, ApmLogger logger) {
        this.databaseManager = databaseManager;
        this.exceptionHandler = exceptionHandler;
        this.logger = logger;
    }
}
