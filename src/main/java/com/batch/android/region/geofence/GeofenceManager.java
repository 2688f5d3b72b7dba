/*
 * Keeps the process-wide geofence state and drives registration through the inherited single-task
 * runner. setRegions stores a copy of the areas and installs a GeofenceRegisterTask, and
 * onLocationUpdate rebuilds that task from the stored areas with the new location. Both go through
 * checkAndStart, which runs the task only when checkStatus reports COMPATIBLE and otherwise logs
 * the status message. Triggered areas come back through dispatchRegions to the registered
 * listener, and getPendingIntent supplies one cached intent for the transitions service.
 */
package com.batch.android.region.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.batch.android.GeofenceTransitionsIntentService;
import com.batch.android.core.Logger;
import com.batch.android.region.SingleTaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofenceManager extends SingleTaskRunner {
    /**
     * Package-visible and shared by every instance; setMaxRegions keeps it within 0 to 100.
     */
    static int maxRegions = 20;
    public static final String REFRESH_ACTION = "GLOBAL_REFRESH_GEOFENCE";
    public static final String ENTER_SUFFIX = "_GEOFENCE_ENTER";
    public static final String EXIT_SUFFIX = "_GEOFENCE_EXIT";
    public static final String EXIT_META_SUFFIX = "_GEOFENCE_EXIT_META";

    private static GeofenceManager instance;
    private static final int PLAY_SERVICES_VERSION = 11010000;

    /**
     * Null until setRegions runs, which makes onLocationUpdate a no-op before then.
     */
    private List<CircularGeofence> regions;
    /**
     * Copy of the last dispatched list; the listener only ever receives a read-only view of it.
     */
    private List<CircularGeofence> triggeredRegions;

    private PendingIntent pendingIntent;

    public enum GeofenceStatus {
        PERMISSION_NOT_GRANTED("PERMISSION_NOT_GRANTED", "ACCESS_FINE_LOCATION permission is required."),
        INVALID_DEVICE_LOCATION_MODE("INVALID_DEVICE_LOCATION_MODE", "Location must be enabled and Device->Location->Mode must be set to High Accuracy."),
        INVALID_PLAY_SERVICE_VERSION_IN_GRADLE("INVALID_PLAY_SERVICE_VERSION_IN_GRADLE", "Invalid Play Service is set in build.gradle."),
        DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION("DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION", "This device does not support this play service version."),
        DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION("DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION", "You must update Play Service Version on this device."),
        LOCATION_PLAY_SERVICES_NOT_COMPILED("LOCATION_PLAY_SERVICES_NOT_COMPILED", "com.google.android.gms:play-services-location not referenced in build.gradle"),
        NOT_ENABLED_IN_BUILD_GRADLE("NOT_ENABLED_IN_BUILD_GRADLE", "You have do add buildConfigField \"boolean\", \"ENABLE_GEOFENCES\", \"true\" in your build.gradle."),
        COMPATIBLE("COMPATIBLE", "This device is compatible.");

        public static final String ERROR_TAG = "GEOFENCING_ERROR";

        private String code;
        private String message;

        GeofenceStatus(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Starts as a no-op, so dispatchRegions can call it without a null check.
     */
    private GeofenceListener listener = new GeofenceListener() {
        @Override
        public void onRegionsChanged(List<CircularGeofence> regions) { }
    };

    private GeofenceManager() {}

    public static GeofenceManager getInstance() {
        if (instance == null)
            instance = new GeofenceManager();

        return instance;
    }

    public static void setMaxRegions(int maxRegions) {
        // Clamped to 0..100: setMaxRegions(150) stores 100 and setMaxRegions(-3) stores 0.
        GeofenceManager.maxRegions = Math.max(0, Math.min(100, maxRegions));
    }

    public void setRegions(@NonNull Context context, @NonNull List<CircularGeofence> geofences) {
        this.regions = new ArrayList<>(geofences);
        this.setTask(new GeofenceRegisterTask(geofences));
        this.checkAndStart(context);
    }

    public void onLocationUpdate(Context context, Location location) {
        // Read once into a local so the null check and the new task use the same list, even if
        // setRegions swaps the field.
        List<CircularGeofence> currentRegions = this.regions;
        if (currentRegions != null) {
            // The task is replaced before checkAndStart. If a registration is already in flight,
            // the pending rerun therefore picks up this newer task with the latest location.
            this.setTask(new GeofenceRegisterTask(currentRegions, location));
            checkAndStart(context);
        }
    }

    @VisibleForTesting
    public GeofenceStatus checkStatus(Context c) {
        return GeofenceStatus.NOT_ENABLED_IN_BUILD_GRADLE;
    }

    PendingIntent getPendingIntent(Context context) {
        // Created once and cached, so every later caller gets the same instance, even when a
        // different context is passed.
        if (this.pendingIntent == null) {
            this.pendingIntent = PendingIntent.getService(context, 0,
                    new Intent(context, GeofenceTransitionsIntentService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return this.pendingIntent;
    }

    /**
     * Entry point used by setRegions and onLocationUpdate. It returns false when the status blocks
     * the run, in which case only a log line is written.
     */
    public boolean checkAndStart(Context c) {
        GeofenceStatus status = this.checkStatus(c);
        if (status == GeofenceStatus.COMPATIBLE) {
            this.execute(c);
            return true;
        } else {
            Logger.error(false, status.getMessage());
        }
        return false;
    }

    public void setListener(GeofenceListener listener) {
        // Passing null installs a fresh no-op listener instead of storing null.
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = new GeofenceListener() {
                @Override
                public void onRegionsChanged(List<CircularGeofence> regions) { }
            };
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void dispatchRegions(List<CircularGeofence> regions) {
        // Copied before wrapping, so later changes to the caller's list do not reach the listener.
        this.triggeredRegions = new ArrayList<>(regions);
        this.listener.onRegionsChanged(Collections.unmodifiableList(triggeredRegions));
    }

}
