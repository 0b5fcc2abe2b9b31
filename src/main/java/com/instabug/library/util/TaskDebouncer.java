package com.instabug.library.util;

import android.os.SystemClock;

/**
 * Runs a task at most once per window: a call within the window after the last run is dropped.
 */
public class TaskDebouncer {

    private final long windowMillis;
    /**
     * -1 means the task never ran, so the first call always runs.
     */
    private long lastRun = -1;

    public TaskDebouncer(long windowMillis) {
        this.windowMillis = windowMillis;
    }

    public void debounce(Runnable task) {
        synchronized (this) {
            // elapsedRealtime is monotonic, so changing the wall clock does not open or close the
            // window.
            long now = SystemClock.elapsedRealtime();
            if (lastRun != -1 && now - lastRun < windowMillis) {
                return;
            }
            lastRun = now;
        }
        // This runs outside the lock, on the caller's thread. With a 1000 ms window and a run at
        // 5000, a call at 5999 is dropped and one at 6000 runs.
        task.run();
    }
}
