package com.brinomex.privates.push.oth.analytics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the package's work off the caller's thread, and delivers user callbacks on the main thread.
 * The pool grows as needed, because a task may wait for another one (DeviceIdHelper.prefetchIds).
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postCallback(Runnable callback) {
        mainHandler.post(callback);
    }
}
