/*
 * Base for one unit of region work run by a SingleTaskRunner. The runner calls complete, which
 * clears the running flag and calls doRun. The subclass then reports back through finish on
 * success, or through begin when it gives up, which sets the flag and tells the owner the run was
 * skipped.
 */
package com.batch.android.region;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RegionTask {

    private AtomicBoolean running = new AtomicBoolean(false);
    private SingleTaskRunner owner;

    public RegionTask(SingleTaskRunner owner) {
        this.owner = owner;
    }

    public void complete(Context context) {
        this.running.set(false);
        doRun(context);
    }

    protected void finish(Context context) {
        this.owner.onTaskFinished(this, context);
    }

    protected void begin(Context context) {
        this.running.set(true);
        this.owner.onTaskSkipped(this, context);
    }

    protected boolean isRunning() {
        return this.running.get();
    }

    protected void doRun(Context context) { }
}
