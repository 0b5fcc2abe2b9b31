/*
 * Network task whose whole job is one call to the shared SyncHandler's data sync with the task's
 * context; finishing and cancelling need no extra handling, so those hooks are empty.
 */
package com.instabug.library.networkv2.tasks;

import android.content.Context;

import com.instabug.library.SyncHandler;
import com.instabug.library.networkv2.BaseNetworkTask;

public class NetworkSyncTask extends BaseNetworkTask {

    public NetworkSyncTask(Context context) {
        super(context);
    }

    private void runSync() {
        SyncHandler.getInstance().syncData(getContext());
    }

    public static void start(Context context) {
        new NetworkSyncTask(context);
    }

    @Override
    public void onHandleTask() throws Exception {
        runSync();
    }

    @Override
    public void onTaskFinished() {
    }

    @Override
    public void onTaskCancelled() {
    }
}
