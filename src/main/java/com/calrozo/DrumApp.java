/*
 * Application base class that sets up the push SDK when the process starts. It picks the debug or
 * live key from a boolean resource and registers the sender id and both icons. It then enables
 * every notification type or none, based on the user's notify preference. MultiDex is installed in
 * attachBaseContext, and crash logging is left to subclasses.
 */
package com.calrozo;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.batch.android.PushNotificationType;
import com.calrozo.ui.R;
import com.calrozo.util.PreferenceUtil;

import java.util.EnumSet;

public abstract class DrumApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        {
            String environnement;

            // The boolean resource alone decides whether the debug or the live key is passed to
            // Config.
            if (getResources().getBoolean(R.bool.pref_batch_sdk_mode_debug)) {
                environnement = getResources().getString(R.string.pref_batch_sdk_key_debug);
            } else {
                environnement = getResources().getString(R.string.pref_batch_sdk_key_live);
            }

            Batch.setConfig(new Config(environnement));

            Batch.Push.setGCMSenderId(getString(R.string.pref_batch_sdk_gcm_sender_id));
            Batch.Push.setSmallIconResourceId(R.drawable.icon_push_small);
            Batch.Push.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

            EnumSet<PushNotificationType> typeEnum;
            // Either all types or an empty set; this code has no partial selection.
            if (PreferenceUtil.isNotifyEnabled(this)) {
                typeEnum = EnumSet.allOf(PushNotificationType.class);
            } else {
                typeEnum = EnumSet.noneOf(PushNotificationType.class);
            }
            Batch.Push.setNotificationsType(typeEnum);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Subclasses supply the crash-logging calls.
     */
    public abstract void crashlyticsLog(String str, boolean useExtendedLog);
    public abstract void crashlyticsLogThrowable(String str);
}
