/*
 * Records which geofence ids are registered, as one string set in a private SharedPreferences
 * file. Writers read the set, copy it, change the copy and save it with apply, which updates the
 * in-memory value at once and writes to disk in the background. Readers look the set up fresh on
 * each call. filterNotStored uses it to keep only the areas whose ids are not recorded yet.
 */
package com.batch.android.region.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeofenceStorage {
    private static final String PREFERENCES_NAME = "BATCH_GEOFENCES_PREFERENCES";
    private static final String GEOFENCES_KEY = "GEOFENCES_LIST";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static void addIds(Context context, List<String> ids) {
        SharedPreferences prefs = getPreferences(context);
        Set<String> set = prefs.getStringSet(GEOFENCES_KEY, new HashSet<String>());
        // The set returned by getStringSet must not be modified in place, hence the copy before
        // addAll. Duplicate ids collapse in the set.
        set = new HashSet<>(set);
        set.addAll(ids);

        prefs.edit().putStringSet(GEOFENCES_KEY, set).apply();
    }

    static void removeIds(Context context, List<String> ids) {
        SharedPreferences prefs = getPreferences(context);
        Set<String> set = prefs.getStringSet(GEOFENCES_KEY, new HashSet<String>());
        Set<String> newSet = new HashSet<>(set);
        newSet.removeAll(ids);

        prefs.edit().putStringSet(GEOFENCES_KEY, newSet).apply();
    }

    static boolean containsId(Context context, String id) {
        SharedPreferences prefs = getPreferences(context);
        Set<String> set = prefs.getStringSet(GEOFENCES_KEY, new HashSet<String>());
        return set.contains(id);
    }

    static List<CircularGeofence> filterNotStored(Context context, List<CircularGeofence> areas) {
        // Keeps input order: with stored {"a"} and areas a, b, c, the result is b, c.
        List<CircularGeofence> filtered = new ArrayList<>(areas.size());
        Set<String> set = getPreferences(context).getStringSet(GEOFENCES_KEY, new HashSet<String>());
        for (CircularGeofence area: areas) {
            if (!set.contains(area.getId())) {
                filtered.add(area);
            }
        }

        return filtered;
    }

    static List<String> getIds(Context context) {
        Set<String> set = getPreferences(context).getStringSet(GEOFENCES_KEY, new HashSet<String>());
        // Order follows the HashSet, not insertion order.
        return new ArrayList<>(set);
    }

    static void clear(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Stores an empty set rather than removing the key; containsId and getIds behave the same
        // either way.
        prefs.edit().putStringSet(GEOFENCES_KEY, new HashSet<String>()).apply();
    }

}
