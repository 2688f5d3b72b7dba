/*
 * Sends Google Analytics events and screen views through one shared Tracker. The tracker is
 * created lazily by whichever method runs first, from the tracking id string resource. Each method
 * sends one hit and then asks GoogleAnalytics to dispatch locally queued hits immediately instead
 * of waiting for the periodic dispatch.
 */
package com.calrozo.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calrozo.ui.R;

public class GoogleAnalyticsUtil {

    /**
     * Static, so it is shared by every caller for the life of the process once created.
     */
    private static Tracker appTracker = null;

    public static void trackOpenVideo(Context context, String videoId, String videoName){
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            appTracker = analytics.newTracker(context.getString(R.string.pref_google_analytics_tracking_id));
        }

        // The label joins id and name with one space: video "abc" named "Intro" gives "abc Intro".
        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Video")
                .setAction("Play")
                .setLabel(videoId + " " + videoName)
                .build());

        // Pushes the just-queued hit out now rather than at the next scheduled dispatch.
        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public static void trackOpenAd(Context context, String adName){
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            appTracker = analytics.newTracker(context.getString(R.string.pref_google_analytics_tracking_id));
        }

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setAction("Click")
                .setLabel(adName)
                .build());

        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public static void trackOpenSocial(Context context, String socialName){
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            appTracker = analytics.newTracker(context.getString(R.string.pref_google_analytics_tracking_id));
        }

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Communities")
                .setAction("Click")
                .setLabel(socialName)
                .build());

        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public static void trackOpenPreset(Context context, String presetName){
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            appTracker = analytics.newTracker(context.getString(R.string.pref_google_analytics_tracking_id));
        }

        // The preset name is carried as the event action, with no label.
        appTracker.send(new HitBuilders.EventBuilder().setCategory("Open Preset").setAction(presetName).build());

        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public static void trackOpenPage(Context context, String pageName){
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            appTracker = analytics.newTracker(context.getString(R.string.pref_google_analytics_tracking_id));
        }

        // The screen name is set only for this hit and cleared afterwards, so later event hits
        // from the shared tracker carry no screen name.
        appTracker.setScreenName(pageName);
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
        appTracker.setScreenName(null);
        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }
}
