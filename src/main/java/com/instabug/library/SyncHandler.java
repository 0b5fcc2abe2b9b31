/*
 * Starts a sync of user attributes through UserAttributesSyncManager and logs the outcome: a debug
 * line when the sync completes, a warning carrying the error message when it fails.
 */
package com.instabug.library;

import android.content.Context;

import com.instabug.library.networkv2.userattributes.UserAttributesSyncManager;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Brings the library's cached data in line with the server: the user's attributes.
 */
public class SyncHandler {

    /**
     * Created when the class loads, so getInstance always returns this one object.
     */
    private static final SyncHandler INSTANCE = new SyncHandler();

    public static SyncHandler getInstance() {
        return INSTANCE;
    }

    public void syncData(Context context) {
        UserAttributesSyncManager.create(context).sync().subscribe(new Action() {
            @Override
            public void run() {
                InstabugSDKLogger.d(SyncHandler.this, "User attributes synced");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A null message is concatenated as the text null.
                InstabugSDKLogger.w(SyncHandler.this, "User attributes not synced: " + throwable.getMessage());
            }
        });
    }
}
