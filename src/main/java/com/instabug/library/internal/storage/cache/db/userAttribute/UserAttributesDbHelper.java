/*
 * Stores a list of user attributes as rows of user_attributes, one row per attribute, with the
 * deleted flag written as 1 or 0.
 */
package com.instabug.library.internal.storage.cache.db.userAttribute;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.UserAttribute;

import java.util.List;

/**
 * Writes user attributes to the library's store.
 */
public class UserAttributesDbHelper {

    /**
     * Inserts all the attributes in one transaction.
     */
    public static void insertBulk(List<UserAttribute> attributes) {
        SQLiteDatabase db = InstabugCore.getInstabugDbHelper(Instabug.getApplicationContext()).getWritableDatabase();
        // If an exception escapes the loop, endTransaction runs without setTransactionSuccessful
        // and rolls back every row inserted so far.
        db.beginTransaction();
        try {
            for (UserAttribute attribute : attributes) {
                ContentValues values = new ContentValues();
                values.put("key", attribute.getKey());
                values.put("value", attribute.getValue());
                values.put("uuid", attribute.getUuid());
                values.put("is_deleted", attribute.isDeleted() ? 1 : 0);
                values.put("sync_status", attribute.getSyncStatus());
                // insert reports a failed row by returning -1 rather than by throwing, so that row
                // is left out while the batch still commits.
                db.insert("user_attributes", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
