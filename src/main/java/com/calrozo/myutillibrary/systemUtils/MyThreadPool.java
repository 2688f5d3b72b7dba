/*
 * Holds two static fixed-size thread pools, primary with 4 threads and secondary with 2, each with
 * an unbounded queue. init must run before addTask, the getters or executeAsyncTaskParallel.
 * recycle stops both pools and nulls them, so init has to run again before further use. Callers
 * choose a pool with a type value: TASK_TYPE_PRIMARY selects the primary pool and any other value
 * selects the secondary one.
 */
package com.calrozo.myutillibrary.systemUtils;

import android.os.AsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {
    public static int TASK_TYPE_PRIMARY = 1;
    public static int TASK_TYPE_SECONDARY = 2;

    private static ThreadPoolExecutor mPrimaryThreadPoolExecutor = null;
    private static ThreadPoolExecutor mSecondaryThreadPoolExecutor = null;


    public static void init() {
        final int pool_processors_count_primary = 4;
        final int pool_processors_count_secondary = 2;
        // The keep-alive applies only to threads beyond the core size. Since core equals max here,
        // it has no effect unless core timeout is enabled.
        final long pool_keep_alive = 20;

        // With core equal to max and an unbounded LinkedBlockingQueue, a fifth concurrent task
        // waits in the queue instead of starting a new thread or being rejected.
        mPrimaryThreadPoolExecutor = new ThreadPoolExecutor(pool_processors_count_primary,
                pool_processors_count_primary, pool_keep_alive, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        mSecondaryThreadPoolExecutor = new ThreadPoolExecutor(pool_processors_count_secondary,
                pool_processors_count_secondary, pool_keep_alive, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static void recycle() {
        // shutdownNow interrupts running tasks and removes queued ones; the list of removed tasks
        // is ignored here.
        mPrimaryThreadPoolExecutor.shutdownNow();
        mSecondaryThreadPoolExecutor.shutdownNow();
        mPrimaryThreadPoolExecutor = null;
        mSecondaryThreadPoolExecutor = null;
    }


    public static void addTask(Runnable task, int type) {
        // Any type other than TASK_TYPE_PRIMARY, e.g. 0 or 3, goes to the secondary pool.
        if (type == TASK_TYPE_PRIMARY) {
            mPrimaryThreadPoolExecutor.execute(task);
        } else {
            mSecondaryThreadPoolExecutor.execute(task);
        }
    }

    public static ThreadPoolExecutor getPrimaryExecutor() {
        return mPrimaryThreadPoolExecutor;
    }
    public static ThreadPoolExecutor getSecondaryExecutor() {
        return mSecondaryThreadPoolExecutor;
    }

    /**
     * executeOnExecutor runs the task on the chosen pool instead of AsyncTask's default executor.
     */
    public static void executeAsyncTaskParallel(AsyncTask<Void, Void, Boolean> task, int type) {
        if (type == TASK_TYPE_PRIMARY) {
            task.executeOnExecutor(MyThreadPool.getPrimaryExecutor());
        } else {
            task.executeOnExecutor(MyThreadPool.getSecondaryExecutor());
        }
    }
}
