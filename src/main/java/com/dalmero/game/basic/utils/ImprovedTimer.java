/*
 * Wraps a one-thread scheduled executor, so tasks run one at a time on a single worker; delays and
 * periods are in milliseconds. After shutdown, pending delayed and periodic tasks are dropped, and
 * new schedule calls are rejected with RejectedExecutionException.
 */
package com.dalmero.game.basic.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定时器：任务在工作线程执行；shutdown 取消所有未执行的任务，可在任务内调用。
 */
public class ImprovedTimer {

    private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

    public ImprovedTimer() {
        mExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        mExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }

    public void schedule(Runnable task, long delay) {
        mExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public void schedule(Runnable task, long delay, long period) {
        mExecutor.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }
}
