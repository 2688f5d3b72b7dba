/*
 * On device boot, schedules a BootCompletedTask through the TaskScheduler and routes the task's
 * outcome to a DefaultResultHandler. Any exception thrown while scheduling is caught and logged
 * instead of leaving the receiver.
 */
package com.batch.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.batch.android.annotation.Keep;
import com.batch.android.time.Logger;
import com.batch.android.time.TaskScheduler;
import com.batch.android.messaging.handler.ResultHandler;
import com.batch.android.messaging.handler.impl.DefaultResultHandler;
import com.batch.android.storage.model.Message;

import java.util.List;

@Keep
/**
 * Broadcast receiver that listens for incoming boot_completed messages.
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The anonymous handler forwards both onComplete and onFailure unchanged to a single
            // DefaultResultHandler created along with it, one per broadcast.
            TaskScheduler.getInstance(context).schedule(new BootCompletedTask(context, new ResultHandler() {
                // Default handler
                private ResultHandler handler = new DefaultResultHandler();

                @Override
                public void onComplete(List<Message> completed)
                {
                    handler.onComplete(completed);
                }

                @Override
                public void onFailure(FailReason reason)
                {
                    handler.onFailure(reason);
                }
            }));
        }
        catch (Exception e)
        {
            // Only the exception's toString is logged, and the broadcast is otherwise ignored.
            Logger.error("Error in BOOT_COMPLETED BroadcastReceiver : " + e.toString());
        }
    }
}
