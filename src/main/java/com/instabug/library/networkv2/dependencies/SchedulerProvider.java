package com.instabug.library.networkv2.dependencies;

import f.d.r;

public class SchedulerProvider {

    /**
     * Returns the scheduler that the reactive network calls use.
     */
    public r getScheduler() {
        return f.d.f0.a_2.d();
    }
}
