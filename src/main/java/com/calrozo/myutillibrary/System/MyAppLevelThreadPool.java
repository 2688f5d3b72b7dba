/*
 * Holds three static executors that callers pick by an integer task type: a one-thread primary
 * pool, an eight-thread secondary pool and a one-thread sequential pool. init must run before work
 * is submitted, and recycle tears all three down. addTask and removeTask do nothing when the
 * chosen pool is absent, while executeAsyncTaskParallel hands an AsyncTask to the matching pool.
 */
package com.calrozo.myutillibrary.System;

import android.os.AsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyAppLevelThreadPool {

    private static ThreadPoolExecutor mPrimaryThreadPoolExecutor;

    private static ThreadPoolExecutor mSecondaryThreadPoolExecutor;

    private static ThreadPoolExecutor mSequentialThreadPoolExecutor;

    public static final int TASK_TYPE_PRIMARY = 1;

    public static final int TASK_TYPE_SECONDARY = 2;

    public static final int TASK_TYPE_SEQUENTIAL = 3;

    public static void init() {
        // Core and maximum size are equal and the queue is unbounded, so each pool keeps exactly
        // its core count of threads and queues any extra work; the 20-second keep-alive only
        // affects threads above the core count, and none are ever created.
        mPrimaryThreadPoolExecutor = new ThreadPoolExecutor(1, 1,
                20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        mSecondaryThreadPoolExecutor = new ThreadPoolExecutor(8, 8,
                20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        mSequentialThreadPoolExecutor = new ThreadPoolExecutor(1, 1,
                20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Requires init to have run, since each field is dereferenced without a null check;
     * shutdownNow interrupts running tasks and drops queued ones, and the nulled fields turn later
     * addTask and removeTask calls into no-ops.
     */
    public static void recycle() {
        mPrimaryThreadPoolExecutor.shutdownNow();
        mSecondaryThreadPoolExecutor.shutdownNow();
        mSequentialThreadPoolExecutor.shutdownNow();
        mPrimaryThreadPoolExecutor = null;
        mSecondaryThreadPoolExecutor = null;
        mSequentialThreadPoolExecutor = null;
    }

    /**
     * A task type other than 1, 2 or 3 matches no case, and the task is dropped without any error.
     */
    public static void addTask(Runnable task, int taskType) {
        switch(taskType) {
            case TASK_TYPE_PRIMARY:
                if (mPrimaryThreadPoolExecutor != null) {
                    mPrimaryThreadPoolExecutor.execute(task);
                }
                break;
            case TASK_TYPE_SECONDARY:
                if (mSecondaryThreadPoolExecutor != null) {
                    mSecondaryThreadPoolExecutor.execute(task);
                }
                break;
            case TASK_TYPE_SEQUENTIAL:
                if (mSequentialThreadPoolExecutor != null) {
                    mSequentialThreadPoolExecutor.execute(task);
                }
                break;
        }
    }

    /**
     * ThreadPoolExecutor.remove only takes a task out of the queue, so a task that has already
     * started keeps running.
     */
    public static void removeTask(Runnable task, int taskType) {
        switch(taskType) {
            case TASK_TYPE_PRIMARY:
                if (mPrimaryThreadPoolExecutor != null) {
                    mPrimaryThreadPoolExecutor.remove(task);
                }
                break;
            case TASK_TYPE_SECONDARY:
                if (mSecondaryThreadPoolExecutor != null) {
                    mSecondaryThreadPoolExecutor.remove(task);
                }
                break;
            case TASK_TYPE_SEQUENTIAL:
                if (mSequentialThreadPoolExecutor != null) {
                    mSequentialThreadPoolExecutor.remove(task);
                }
                break;
        }
    }

    private static ThreadPoolExecutor getPrimaryExecutor() {
        return mPrimaryThreadPoolExecutor;
    }

    private static ThreadPoolExecutor getSecondaryExecutor() {
        return mSecondaryThreadPoolExecutor;
    }

    private static ThreadPoolExecutor getSequentialExecutor() {
        return mSequentialThreadPoolExecutor;
    }

    /**
     *
     * @param taskType TASK_TYPE_PRIMARY, TASK_TYPE_SECONDARY, TASK_TYPE_SEQUENTIAL
     */
    public static void executeAsyncTaskParallel(AsyncTask<Void, Void, Boolean> task, int taskType) {
        // An AsyncTask instance can be executed only once; a type outside the three constants
        // leaves the task unstarted.
        switch (taskType) {
            case TASK_TYPE_PRIMARY:
                task.executeOnExecutor(getPrimaryExecutor());
                break;
            case TASK_TYPE_SECONDARY:
                task.executeOnExecutor(getSecondaryExecutor());
                break;
            case TASK_TYPE_SEQUENTIAL:
                task.executeOnExecutor(getSequentialExecutor());
                break;
        }

    }

}
