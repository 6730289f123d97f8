/*
 * One shared instance holds a single-thread executor, so tasks run one at a time in the order they
 * were submitted. They queue without a limit while earlier tasks are still running.
 */
package com.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work in order on one background thread. */
public class BackgroundExecutor {

    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
