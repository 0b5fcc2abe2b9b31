/*
 * Keeps one SQLite helper for the database file at schema version 1, bound to the application
 * context, and creates its two tables when the file is first made.
 */
package com.instabug.library.internal.storage.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's own SQLite store: the cached user attributes and the reports' attachments.
 */
public class InstabugDbHelper extends SQLiteOpenHelper {

    private static InstabugDbHelper instance;

    private final Context context;

    private InstabugDbHelper(Context context) {
        super(context, "instabug.db", null, 1);
        this.context = context;
    }

    public static synchronized InstabugDbHelper getInstance(Context context) {
        // Because every context is reduced to the application context, all activities share one
        // helper; a different application context replaces the instance.
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new InstabugDbHelper(applicationContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_attributes has no constraint on key, so the same key can be inserted more than
        // once.
        db.execSQL("CREATE TABLE user_attributes (key TEXT, value TEXT, uuid TEXT, is_deleted INTEGER, sync_status INTEGER)");
        db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, local_path TEXT,"
                + " type TEXT, report_id TEXT, encrypted INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
