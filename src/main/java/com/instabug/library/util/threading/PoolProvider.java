package com.instabug.library.util.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The library's shared executors.
 */
public class PoolProvider {

    private static PoolProvider instance;
    private static Executor syncExecutor;
    /**
     * A cached pool starts a new thread whenever all threads are busy, and drops threads idle for
     * 60 seconds.
     */
    private final Executor backgroundExecutor = Executors.newCachedThreadPool();

    public static synchronized PoolProvider getInstance() {
        // Created on first use; both getters are synchronized on the class.
        if (instance == null) {
            instance = new PoolProvider();
        }
        return instance;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * One thread for all sync work, so sync tasks run one at a time in order.
     */
    public static synchronized Executor getSyncExecutor() {
        if (syncExecutor == null) {
            // A single thread, so sync tasks run in the order they were submitted.
            syncExecutor = Executors.newSingleThreadExecutor();
        }
        return syncExecutor;
    }

    public static void postMainThreadTask(Runnable task) {
        // The task is always posted to run later, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
