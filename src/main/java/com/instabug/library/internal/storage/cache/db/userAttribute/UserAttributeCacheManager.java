package com.instabug.library.internal.storage.cache.db.userAttribute;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;

/**
 * Removes cached user attributes.
 */
public class UserAttributeCacheManager {

    /**
     * Deletes every cached attribute with the given sync status (1 = synced with the server).
     */
    public static void deleteAll(int syncStatus) {
        // Rows with any other sync status are kept, and a status that matches no rows deletes
        // nothing.
        InstabugCore.getInstabugDbHelper(Instabug.getApplicationContext()).getWritableDatabase()
                .delete("user_attributes", "sync_status = ?", new String[]{String.valueOf(syncStatus)});
    }
}
