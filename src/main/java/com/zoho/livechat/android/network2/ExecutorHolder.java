/*
 * Holds one fixed pool of a single thread created at construction, so tasks given to it run one at
 * a time in submission order.
 */
package com.zoho.livechat.android.network2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder {

    private ThreadPoolExecutor executor = null;

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public ExecutorHolder() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    }
}
