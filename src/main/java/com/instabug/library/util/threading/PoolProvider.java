package com.instabug.library.util.threading;

import android.os.Handler;
import android.os.Looper;

public class PoolProvider {
    public static void postMainThreadTask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
