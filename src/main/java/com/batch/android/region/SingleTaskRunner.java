/*
 * Runs at most one RegionTask at a time on the context's task executor. While a run is in flight,
 * execute only records a pending flag. When the task calls onTaskFinished or onTaskSkipped, the
 * runner clears its busy state and replays execute if a request came in meanwhile. All state
 * changes happen under the instance lock.
 */
package com.batch.android.region;

import android.content.Context;

import com.batch.android.core.TaskExecutorProvider;

public class SingleTaskRunner {

    private boolean running         = false;
    /**
     * Coalesces requests: three execute calls during one run still trigger just one rerun.
     */
    private boolean pending         = false;
    private RegionTask task;

    protected void setTask(RegionTask task) {
        this.task = task;
    }

    public void execute(Context context) {
        synchronized (this) {
            final Context appContext = context.getApplicationContext();
            if(this.task == null)
                return;

            if(!running) {
                running = true;
                // Captured so the executor runs the task chosen now, even if setTask replaces the
                // field before it starts.
                final RegionTask current = task;
                TaskExecutorProvider.get(context).submit(new Runnable() {
                    @Override
                    public void run() {
                        current.complete(appContext);
                    }
                });
            } else {
                this.pending = true;
                return;
            }
        }
    }

    // Called by RegionTask when finished
    void onTaskFinished(RegionTask finished, Context context) {
        synchronized (this) {
            this.running = false;
            // Only the task that just finished is dropped. If setTask installed a newer task
            // during the run, it is kept and the pending rerun executes it.
            if(this.task == finished) {
                this.task = null;
            }
            if(this.pending) {
                this.pending = false;
                execute(context);
            }
        }
    }

    // Called by RegionTask when it had to abort the execution
    void onTaskSkipped(RegionTask skipped, Context context) {
        synchronized (this) {
            // Unlike onTaskFinished, the task stays set, so the next execute retries the same
            // task.
            this.running = false;
            if(this.pending) {
                this.pending = false;
                execute(context);
            }
        }
    }
}
