/*
 * Turns an incoming push intent into a system notification on the IntentService worker thread.
 * onHandleIntent needs non-empty extras, a "com.batch" payload and a "msg" text, and passes them
 * to showNotification. showNotification drops a push whose id was seen before or that targets
 * another install id. It then works out the title, icon, tap intent and alert defaults, and builds
 * the notification with whichever builder is available. isAlreadyShown keeps the seen push ids in
 * storage between calls, and getNotificationDefaults maps the stored "push.notiftype" value to
 * Notification default flags.
 */
package com.batch.android;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.batch.android.b.a;
import com.batch.android.e.k;
import com.batch.android.e.l;
import com.batch.android.e.m;
import com.batch.android.e.q;
import com.batch.android.e.s;
import com.batch.android.e.v;
import com.batch.android.e.x;
import com.batch.android.g.d;

import java.util.EnumSet;

import org.json.JSONException;

/**
 * Internal service used for displaying notifications on the user device
 *
 */
@a
public class BatchPushService extends IntentService
{
    /**
     * Intent extra keys: "msg" is the body text, "title" is an optional title, and "com.batch" is
     * the raw payload that must be present for anything to be shown.
     */
    private static final String MSG_KEY = "msg";
    private static final String TITLE_KEY = "title";
    private static final String BATCH_KEY = "com.batch";

    /**
     * Storage key for the seen push ids; MAX_SHOWN_IDS is passed to k only when that collection is
     * created fresh.
     */
    private static final String PUSH_ALREADY_SHOWN_KEY = "push_already_shown";
    private static final int MAX_SHOWN_IDS = 20;

    /**
     * Constructor
     */
    public BatchPushService()
    {
        // IntentService uses this name for its worker thread.
        super("BatchPushService");
    }
    
    @Override
    protected void onHandleIntent(Intent innerIntent)
    {
        // Any exception from parsing or display is caught here, so the finally block still runs
        // and the service keeps working.
        try
        {
            Bundle intentExtras = innerIntent.getExtras();
            // With no extras there is nothing to show; the early return still passes through the
            // finally block.
            if(intentExtras == null || intentExtras.isEmpty())
            { return; }

            Context receivedContext = getApplicationContext();

            // Processing stops whenever m.a returns false for this intent.
            if(!m.a(receivedContext, innerIntent))
            { return; }

            String batchContents = intentExtras.getString(BATCH_KEY);

            if(batchContents != null)
            {
                // The payload string is wrapped in x; showNotification later takes the push id
                // (f), the target install id (g) and the scheme (e) from it.
                x data = new x(batchContents);

                String message = innerIntent.getStringExtra(MSG_KEY);
                String title = innerIntent.getStringExtra(TITLE_KEY);

                // A missing message means nothing is displayed, while a missing title is resolved
                // later; a true data.b() also skips display.
                if(message != null)
                {
                    if(!data.b())
                    {
                        showNotification(this, title, message, data);
                    }
                }
            }
        }
        catch (Exception e)
        {
            q.a("Error while handing notification", e);
        }
        finally
        {
            // Runs on every exit, including the early returns and caught exceptions, so the
            // wakeful intent is always completed.
            BatchPushReceiver.completeWakefulIntent(innerIntent);
        }
    }

    /**
     * Handle displaying logic (loading the icon, generating the tap intent)
     * then build & display the notification
     *
     * @throws JSONException
     */
    @SuppressLint("NewApi")
    private void showNotification(Context ctx, String title, String message, x data) throws JSONException
    {
        ApplicationInfo app = ctx.getApplicationInfo();
        String pushId = data.f();

        // isAlreadyShown also records the id, so a push that passes here is marked as shown even
        // if a later check aborts it.
        if(pushId != null && isAlreadyShown(pushId))
        {
            q.b("Already received notification[" + pushId + "], aborting");
            return;
        }

        String pushInstallId = data.g();
        // A push that carries an install id is dropped unless that id equals this install's id; a
        // push with no install id is shown on every install.
        if(pushInstallId != null && !isForThisInstall(pushInstallId))
        {
            q.b("Received notification[" + pushId + "] for another install id[" + pushInstallId + "], aborting");
            return;
        }

        // A null or empty title falls back to the application label; if looking up the label
        // throws, no notification is shown.
        if (title == null || title.length() == 0)
        {
            try
            {
                title = ctx.getPackageManager().getApplicationLabel(app).toString();
            }
            catch (Exception e)
            {
                q.a(false, "Batch.Push : Unable to find label of the application. Did you correctly set your application label in the manifest?");
                return;
            }
        }

        int icon = app.icon;

        // A non-zero icon from d.l().a() overrides the manifest icon. If both are zero, the method
        // aborts below.
        int mngIcon = d.l().a();
        if (mngIcon != 0)
        {
            icon = mngIcon;
        }

        if (icon == 0)
        {
            q.a(false, "Batch.Push : Unable to find icon of the application. Did you correctly set your application icon in the manifest?");
            return;
        }

        Bitmap largeIcon = d.l().h();
        Intent clickIntent;

        //------------------ Intent generation ---------------------------------------------//
        if (!data.c())
        {
            // When data.c() is false, a tap opens the app's launch intent.
            clickIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        }
        else
        {
            try
            {
                // An empty scheme is thrown as an exception so it takes the same catch path as a
                // scheme that fails to parse, which falls back to the launch intent.
                if (data.d())
                { throw new NullPointerException("Received scheme is empty"); }

                clickIntent = new Intent("android.intent.action.VIEW", Uri.parse(data.e()));
            }
            catch (Exception e)
            {
                q.a("Error while parsing custom scheme", e);
                clickIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            }
        }

        // These extras tell the opened activity that it came from a push and pass it data.a() and
        // the push id, if one is present.
        clickIntent.putExtra("fromPush", true);
        clickIntent.putExtra("batchPushData", data.a());
        if (pushId != null)
        {
            clickIntent.putExtra("pushId", pushId);
        }

        // Gives a value in [0, Integer.MAX_VALUE), e.g. 0.5 gives 1073741823. It serves as both
        // the PendingIntent request code and the notification id, so with FLAG_UPDATE_CURRENT a
        // new push does not overwrite an earlier notification's extras or replace that
        // notification.
        int notificationId = (int) (Math.random() * Integer.MAX_VALUE);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //----------------------------------------------------------------------------------//

        int defaults = getNotificationDefaults(ctx);
        // -100 is the marker getNotificationDefaults returns when the user's settings exclude
        // alerts.
        if(defaults == -100)
        {
            q.c(false, "Batch.Push : Not showing notifications since notification type is NONE or does not contains ALERT");
            return;
        }

        Notification notification;

        // Picks one of three builders: NotificationCompat when l.a returns true for its class
        // name, the framework builder on API 11 and up, and otherwise the legacy constructor.
        if (l.a("android.support.v4.app.NotificationCompat"))
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

            notificationBuilder.setDefaults(defaults);

            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setTicker(message);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);

            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentIntent(pendingIntent);

            // Prevent sound / vibrations for multiple push received in a short amount of time
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(true);

            if(largeIcon != null) { notificationBuilder.setLargeIcon(largeIcon); }

            // Passing the builder to the style's constructor attaches the style, so the expanded
            // view shows the full message without a setStyle call.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            bigTextStyle.bigText(message);

            notification = notificationBuilder.build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setDefaults(defaults);

            notificationBuilder.setTicker(message);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);

            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentIntent(pendingIntent);

            // Prevent sound / vibrations for multiple push received in a short amount of time
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(true);

            if(largeIcon != null) { notificationBuilder.setLargeIcon(largeIcon); }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationBuilder);
                bigTextStyle.bigText(message);

                notification = notificationBuilder.build();
            }
            else
            {
                // Before API 16 the framework builder has no build(), so getNotification() is
                // used.
                notification = notificationBuilder.getNotification();
            }
        }
        else
        {
            q.b(false, "Batch.Push : Android support library is not available, fallback on deprecated notifications. More info at : https://batch.com/");

            // This legacy path applies no defaults, auto-cancel or only-alert-once.
            notification = new Notification(icon, message, System.currentTimeMillis());
            notification.setLatestEventInfo(ctx, title, message, pendingIntent);
        }

        // Uses the same random id as the PendingIntent request code.
        if(l.a("android.support.v4.app.NotificationManagerCompat"))
        {
            NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
            nm.notify(notificationId, notification);
        }
        else
        {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        }
    }

    /**
     * Get the default behavior of the notifications taking the user defined values into account
     * 
     * @return the notification defaults, or -100 if no notification should be shown
     */
    private int getNotificationDefaults(Context ctx)
    {
        // The stored value is an integer string decoded by PushNotificationType.fromValue. If it
        // was never set (null), defaults stay at DEFAULT_ALL.
        String notifTypeVal = v.a(ctx).a("push.notiftype");
        int defaults = Notification.DEFAULT_ALL;

        if(notifTypeVal != null)
        {
            int notifTypeInt;

            try
            {
                notifTypeInt = Integer.parseInt(notifTypeVal);

                EnumSet<PushNotificationType> types = PushNotificationType.fromValue(notifTypeInt);

                // Without ALERT nothing is shown. Otherwise the flags are built from zero, e.g.
                // {ALERT, VIBRATE, LIGHTS} gives 2|4 = 6, and {ALERT} alone gives 0, a silent
                // notification.
                if((types.size() == 1 && types.contains(PushNotificationType.NONE)) || !types.contains(PushNotificationType.ALERT))
                {
                    defaults = -100;
                }
                else
                {
                    defaults = 0;

                    if(types.contains(PushNotificationType.VIBRATE))
                    { defaults |= Notification.DEFAULT_VIBRATE; }

                    if(types.contains(PushNotificationType.SOUND))
                    { defaults |= Notification.DEFAULT_SOUND; }

                    if(types.contains(PushNotificationType.LIGHTS))
                    { defaults |= Notification.DEFAULT_LIGHTS; }
                }
            }
            catch (Exception e)
            {
                // If parsing or decoding fails, defaults stay at DEFAULT_ALL.
                q.a("Error while reading notification types. Fallback on ALL", e);
            }
        }
        return defaults;
    }

    /**
     * Is the push already shown to the user?
     */
    private boolean isAlreadyShown(String id)
    {
        k<String> pushIds = null;

        try
        {
            // A stored object of another class throws ClassCastException at this cast; it is
            // caught below and a fresh collection is used.
            Object pushObj = s.a(getApplicationContext()).b(PUSH_ALREADY_SHOWN_KEY);
            if (pushObj != null)
            {
                pushIds = (k<String>) pushObj;
            }
        }
        catch (Exception e)
        {
            q.a("Error while reading stored ids", e);
        }
        
        if (pushIds == null)
        {
            pushIds = new k<String>(MAX_SHOWN_IDS);
        }
        
        if (pushIds.contains(id))
        {
            return true;
        }
        else
        {
            // An unseen id is added and written back at once; if the save fails, false is still
            // returned, so the push is shown.
            pushIds.add(id);
            if (!s.a(getApplicationContext()).a(PUSH_ALREADY_SHOWN_KEY, pushIds))
            {
                q.a("Error while saving already shown push ids");
            }
            return false;
        }
    }

    /**
     * Does the push target this install or discard it?
     *
     * @param pushId Install id received in the push
     */
    private boolean isForThisInstall(String pushId)
    {
        // Exact, case-sensitive match against the id returned by i_2.a().
        i_2 installId = new i_2(getApplicationContext());
        return pushId.equals(installId.a());
    }
}
