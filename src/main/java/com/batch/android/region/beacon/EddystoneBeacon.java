/*
 * An Eddystone beacon region whose identifier is the namespace id. The instance id is optional and
 * stays null with the two-argument constructor; BeaconRegisterTask passes both to the Nearby
 * filter.
 */
package com.batch.android.region.beacon;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EddystoneBeacon extends BeaconRegion {

    private String instanceId;

    public EddystoneBeacon(@NonNull String id, @NonNull String namespaceId) {
        super(id, namespaceId);
    }

    public EddystoneBeacon(@NonNull String regionId, @NonNull String namespaceId, @Nullable String instanceId) {
        super(regionId, namespaceId);
        this.instanceId = instanceId;
    }

    @Nullable
    public String getInstanceId() {
        return instanceId;
    }
}
