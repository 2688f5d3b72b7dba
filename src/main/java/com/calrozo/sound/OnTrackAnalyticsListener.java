/*
 * Callbacks for log lines, logged throwables and the outcome of each preset conversion.
 */
package com.calrozo.sound;

public abstract class OnTrackAnalyticsListener {
    public abstract void crashlyticsLog(String s, boolean isSevere);
    public abstract void crashlyticsLogThrowable(String s);
    public abstract void onTrackAnalytics(String presetName, String eventName, boolean convertedSuccessfully);
}
