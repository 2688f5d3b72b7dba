/*
 * Turns geofencing failures into log-ready messages. An ApiException is reduced to its status code
 * and matched against three GeofenceStatusCodes values. Any other exception, null included, and
 * any other code all yield the same generic text.
 */
package com.batch.android.region.geofence;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrors {

    private GeofenceErrors() {
    }

    public static String getErrorMessage(Exception e) {
        if (e instanceof ApiException) {
            return getMessageForCode(((ApiException) e).getStatusCode());
        }

        return "Unknown geofence error.";
    }

    public static String getMessageForCode(int code) {
        switch (code) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available.";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences are registered.";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many geofence pending intents.";
            default:
                return "Unknown geofence error.";
        }
    }
}
