package com.instabug.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A network job whose runs go one after another on its own background thread.
 */
public abstract class InstabugNetworkJob {
    private ExecutorService executor;

    public abstract void start();

    protected synchronized void enqueueJob(final String jobName, Runnable job) {
        // The executor is created on the first call. Its thread takes that call's jobName, and
        // later names are ignored.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, jobName));
        }
        // With one thread, jobs run in the order they were enqueued, never in parallel.
        executor.execute(job);
    }
}
