/*
 * Turns a scheduled-notification broadcast into a shown notification: the intent is parsed into a
 * helper, which builds the notification and then displays it under the tag read from the same
 * intent.
 */
package com.batch.android;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.batch.android.annotation.Keep;
import com.batch.android.module.notification.AlarmNotificationHelper;

@Keep
/**
 *  Broadcast receiver for scheduled notifications
 */
public class AlarmNotificationBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context c, Intent intent)
    {
        // A null context or intent ends the call silently, so nothing is built or shown.
        if (c == null || intent == null)
        {
            return;
        }

        // Read the scheduled notification from the intent, and check if it is valid
        AlarmNotificationHelper h = AlarmNotificationHelper.fromIntent(intent);
        String tag = AlarmNotificationHelper.getNotificationTag(intent);

        // Display runs only when the helper was parsed and the notification was built; a null at
        // either step drops the broadcast.
        if (h != null)
        {
            Notification n = h.buildNotification(c);
            if (n != null)
            {
                h.display(c, tag, n);
            }
        }
    }
}
