/*
 * Persists a geofence JSON payload under one fixed key through a shared PersistenceProvider, and
 * later reloads it. save writes synchronously, and saveInBackground hands that same call to the
 * context's task executor. hasSaved probes the key, and restore loads the payload and builds a
 * LocalCampaignsResponse from it. Each persistence failure is logged and swallowed, so callers
 * never see an exception and must read false or a silent return as nothing usable.
 */
package com.batch.android.region;

import android.content.Context;
import android.support.annotation.NonNull;

import com.batch.android.core.Logger;
import com.batch.android.core.TaskExecutorProvider;
import com.batch.android.json.JSONObject;
import com.batch.android.persistence.DefaultPersistenceProvider;
import com.batch.android.persistence.PersistenceException;
import com.batch.android.persistence.PersistenceProvider;
import com.batch.android.query.response.LocalCampaignsResponse;

public final class GeofenceCache {
    private static final String CACHE_KEY = "com.batch.geofences.cache.json";
    /**
     * Shared by all the static methods, so every read and write goes through this one provider
     * under CACHE_KEY.
     */
    private static PersistenceProvider store = new DefaultPersistenceProvider();

    private GeofenceCache() {}

    public static void save(@NonNull Context context, @NonNull JSONObject geofences) {
        try {
            store.persist(context, geofences, CACHE_KEY);
        } catch (PersistenceException e) {
            Logger.error(true, "Can't persist geofences", e);
        }
    }

    public static void saveInBackground(@NonNull final Context context, @NonNull final JSONObject geofences) {
        TaskExecutorProvider.get(context).execute(new Runnable() {
            @Override
            public void run() {
                GeofenceCache.save(context, geofences);
            }
        });
    }

    public static boolean hasSaved(Context context) {
        try {
            return store.exists(context, CACHE_KEY);
        } catch (PersistenceException e) {
            Logger.error(true, "Can't determine if there are saved geofences", e);
        }
        // Reached only after a PersistenceException, so a storage error looks the same to callers
        // as having no cache.
        return false;
    }

    public static void restore(Context context) {
        JSONObject json;
        try {
            json = store.load(context, CACHE_KEY);
        } catch (PersistenceException e) {
            Logger.error(true, "Can't load saved geofences", e);
            return;
        }

        // A null load result ends the restore quietly, just like a load failure.
        if(json == null)
            return;

        try {
            // The instance is not kept. Any exception from the conversion is caught below, so a
            // bad payload cannot escape restore.
            new LocalCampaignsResponse(context, json, false);
        } catch (Exception e) {
            Logger.error(true, "Can't convert json to LocalCampaignsResponse : " + e.toString());
        }
    }
}
