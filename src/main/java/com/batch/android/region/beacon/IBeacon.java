/*
 * An iBeacon region identified by a UUID string with optional major and minor numbers, which
 * BeaconRegisterTask hands to the Nearby filter. The shorter constructors fill the missing values
 * with null.
 */
package com.batch.android.region.beacon;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class IBeacon extends BeaconRegion {

    @Nullable private Short major;
    @Nullable private Short minor;

    public IBeacon(@NonNull String id, @NonNull String uuid) {
        this(id, uuid, null, null);
    }

    public IBeacon(@NonNull String id, @NonNull String uuid, @Nullable Short major) {
        this(id, uuid, major, null);
    }

    public IBeacon(@NonNull String id, @NonNull String uuid, @Nullable Short major, @Nullable Short minor) {
        super(id, uuid);
        this.major = major;
        // A minor without a major is dropped: IBeacon(id, uuid, null, (short) 5) stores minor as
        // null.
        this.minor = major == null ? null : minor;
    }

    @Nullable
    public Short getMinor() { return minor; }

    @Nullable
    public Short getMajor() { return major; }

}
