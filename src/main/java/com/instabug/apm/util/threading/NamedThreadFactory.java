/*
 * Each newThread call makes one thread and numbers it from an atomic counter, so concurrent calls
 * still get distinct numbers, starting at 1.
 */
package com.instabug.apm.util.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread "apm-thread-N" and gives it the priority passed in.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "apm-thread-" + count.incrementAndGet());
        // Thread.setPriority throws IllegalArgumentException for a value outside 1 to 10.
        thread.setPriority(priority);
        return thread;
    }
}
