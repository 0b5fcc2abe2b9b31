package com.instabug.library.networkv2;

import android.content.Context;

import com.instabug.library.util.InstabugSDKLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A network job that runs once it is constructed, one at a time on a background thread:
 * {@link #onHandleTask()}, then {@link #onTaskFinished()}, or {@link #onTaskCancelled()} when it threw.
 */
public abstract class BaseNetworkTask {

    /**
     * One thread for all tasks, so they run one after another in the order they were submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public BaseNetworkTask(Context context) {
        this.context = context;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleTask();
                    onTaskFinished();
                } catch (Exception e) {
                    InstabugSDKLogger.e(BaseNetworkTask.this, "Network task failed", e);
                    onTaskCancelled();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public abstract void onHandleTask() throws Exception;

    public abstract void onTaskFinished();

    public abstract void onTaskCancelled();
}
