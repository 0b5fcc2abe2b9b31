/*
 * Supplies the RxJava scheduler for network work, always the shared io() scheduler.
 */
package com.instabug.library.networkv2.dependencies;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {

    public Scheduler getScheduler() {
        return Schedulers.io();
    }
}
