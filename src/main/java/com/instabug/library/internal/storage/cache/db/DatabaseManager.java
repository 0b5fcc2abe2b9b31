/*
 * Holds the single database helper passed to the first init call. Later init calls are ignored,
 * even with a different helper, and getInstance throws until init has run.
 */
package com.instabug.library.internal.storage.cache.db;

/**
 * Process-wide access to the library's database; init must run before getInstance.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final InstabugDbHelper dbHelper;

    private DatabaseManager(InstabugDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static synchronized void init(InstabugDbHelper dbHelper) {
        if (instance == null) {
            instance = new DatabaseManager(dbHelper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialised, call init first");
        }
        return instance;
    }
}
