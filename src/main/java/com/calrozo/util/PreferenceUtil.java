/*
 * Static getters and setters over the default SharedPreferences. Each value sits under a fixed
 * key, or under a prefix joined with a preset or video id. Defaults decide what an unset key
 * means; for example, every preset and video id reads as new until it is marked used.
 */
package com.calrozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import static com.calrozo.util.Constants.LDP_DEFAULT_PRESET_ID;

public class PreferenceUtil {

    public static SharedPreferences getPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isOnboardingStoreDisplayed(Context context){
        return getPrefs(context).getBoolean("onboarding_store_displayed", false);
    }

    /**
     * Only ever stores true; no method here resets it.
     */
    public static void setOnboardingStoreDisplayed(Context context){
        // apply() updates memory at once and writes to disk in the background. The other setters
        // use commit(), which writes synchronously; its result is ignored.
        getPrefs(context).edit().putBoolean("onboarding_store_displayed", true).apply();
    }

    public static boolean isNotShowSpaceLeftWarning(Context context){
        return getPrefs(context).getBoolean("not_show_space_left_warning", false);
    }

    public static void setNotShowSpaceLeftWarning(Context context){
        getPrefs(context).edit().putBoolean("not_show_space_left_warning", true).commit();
    }

    /**
     * The key is "preset_new_" plus the id, so a null Integer yields "preset_new_null". With the
     * default true, an id counts as new until setPresetUsed stores false.
     */
    public static boolean isPresetNew(Context context, Integer id){
        return getPrefs(context).getBoolean("preset_new_"+id, true);
    }

    /**
     * Writes true explicitly, which reads the same as an absent key.
     */
    public static void setPresetNew(Context context, Integer id){
        getPrefs(context).edit().putBoolean("preset_new_"+id, true).commit();
    }

    public static void setPresetUsed(Context context, Integer id){
        getPrefs(context).edit().putBoolean("preset_new_"+id, false).commit();
    }

    /**
     * A separate "video_new_" prefix keeps string video ids from colliding with preset keys.
     */
    public static boolean isVideoNew(Context context, String id){
        return getPrefs(context).getBoolean("video_new_" + id, true);
    }

    public static void setVideoNew(Context context, String id){
        getPrefs(context).edit().putBoolean("video_new_" + id, true).commit();
    }

    public static void setVideoUsed(Context context, String id){
        getPrefs(context).edit().putBoolean("video_new_" + id, false).commit();
    }

    public static int getCurrentPresetId(Context context){
        // Falls back to Constants.LDP_DEFAULT_PRESET_ID, which is 1.
        return getPrefs(context).getInt("current_preset_id", LDP_DEFAULT_PRESET_ID);
    }

    public static void setCurrentPresetId(Context context, int id){
        getPrefs(context).edit().putInt("current_preset_id", id).commit();
    }

    public static int getAccessForAdsPresetId(Context context){
        // Returns -1 until an id is stored.
        return getPrefs(context).getInt("access_for_ads_preset_id", -1);
    }

    public static void setAccessForAdsPresetId(Context context, int id){
        getPrefs(context).edit().putInt("access_for_ads_preset_id", id).commit();
    }

    public static int getPresetVersion(Context context, int presetId){
        // Example key: "preset_version_7"; an unstored preset reads as version 1.
        return getPrefs(context).getInt("preset_version_" + presetId, 1);
    }

    public static void setPresetVersion(Context context, int presetId, int version){
        getPrefs(context).edit().putInt("preset_version_" + presetId, version).commit();
    }

    public static long getLastRateUs(Context context){
        // Returns 0 until setLastRateUs stores a value.
        return getPrefs(context).getLong("rate_us_shown", 0);
    }

    public static void setLastRateUs(Context context, long currentTime){
        getPrefs(context).edit().putLong("rate_us_shown", currentTime).commit();
    }

    /**
     * Defaults to true, so notifications count as enabled until turned off.
     */
    public static boolean isNotifyEnabled(Context context){
        return getPrefs(context).getBoolean("notify_new_preset", true);
    }

    public static void setNotifyEnabled(Context context, boolean isEnabled){
        getPrefs(context).edit().putBoolean("notify_new_preset", isEnabled).commit();
    }

    public static boolean isLightShowEnabled(Context context){
        // Also defaults to true when nothing has been stored.
        return getPrefs(context).getBoolean("light_show_enabled", true);
    }

    public static void setLightShowEnabled(Context context, boolean isEnabled){
        getPrefs(context).edit().putBoolean("light_show_enabled", isEnabled).commit();
    }
}
