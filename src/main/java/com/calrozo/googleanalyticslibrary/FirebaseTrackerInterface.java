/*
 * Contract for an analytics tracker covering events with or without a value, screen opens, user
 * property and id, preset view and action logging, and preset indexing.
 */
package com.calrozo.googleanalyticslibrary;

public interface FirebaseTrackerInterface {
    void trackEvent(String category, String action, String label);
    void trackValuedEvent(String category, String action, String value, String label);
    void trackOpenScreen(String screenName);
    void setUserProperty(String key, String value);
    void setUserId(String userId);
    /**
     * Teardown hook for the tracker.
     */
    void onDestroy();
    void logFirebasePresetViewActionStart(String presetId, String presetName);
    void logFirebasePresetActionActionEnd(String presetId, String presetName);
    void indexPreset(String presetId, String presetName, String presetGroup, String presetUrl);
}
