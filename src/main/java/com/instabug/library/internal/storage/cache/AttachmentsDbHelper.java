/*
 * Deletes and updates rows of the attachments table through the shared writable database, which
 * each call fetches again from the application context.
 */
package com.instabug.library.internal.storage.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.Attachment;

/**
 * The reports' attachment rows in the library's store.
 */
public class AttachmentsDbHelper {

    private static SQLiteDatabase db() {
        return InstabugCore.getInstabugDbHelper(Instabug.getApplicationContext()).getWritableDatabase();
    }

    public static void delete(long id) {
        db().delete("attachments", "id = ?", new String[]{String.valueOf(id)});
    }

    public static void delete(String name, String reportId) {
        // Removes only the attachment with this name in this one report; attachments with the same
        // name in other reports are kept.
        db().delete("attachments", "name = ? AND report_id = ?", new String[]{name, reportId});
    }

    /**
     * Records whether the attachment's file is stored encrypted.
     */
    public static void update(Attachment attachment) {
        ContentValues values = new ContentValues();
        // Only the encrypted column is written, as 1 or 0; if no row has the attachment's id, such
        // as -1, no row changes.
        values.put("encrypted", attachment.isEncrypted() ? 1 : 0);
        db().update("attachments", values, "id = ?", new String[]{String.valueOf(attachment.getId())});
    }
}
