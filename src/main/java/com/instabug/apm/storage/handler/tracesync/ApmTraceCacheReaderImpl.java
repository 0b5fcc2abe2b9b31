/*
 * Implements ApmTraceCacheReader around one DatabaseManager, given at construction and kept in a
 * final field.
 */
package com.instabug.apm.storage.handler.tracesync;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;

public class ApmTraceCacheReaderImpl implements ApmTraceCacheReader {

    private final DatabaseManager databaseManager;

    public ApmTraceCacheReaderImpl(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }
}
