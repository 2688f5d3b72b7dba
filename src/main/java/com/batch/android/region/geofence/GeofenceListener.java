/*
 * Callback that GeofenceManager.dispatchRegions invokes with a read-only list of the triggered
 * regions.
 */
package com.batch.android.region.geofence;

import java.util.List;

public interface GeofenceListener {
    void onRegionsChanged(List<CircularGeofence> regions);
}
