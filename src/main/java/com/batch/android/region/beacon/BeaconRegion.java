/*
 * A Region, keyed by its id, that adds a beacon identifier string: the UUID for IBeacon and the
 * namespace for EddystoneBeacon.
 */
package com.batch.android.region.beacon;

import com.batch.android.region.Region;

public class BeaconRegion extends Region {

    private String identifier;

    public BeaconRegion(String id, String identifier) {
        super(id);

        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

}
