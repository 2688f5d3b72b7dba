/*
 * An immutable circular area whose center point and radius are set once in the constructor.
 * GeoUtils.isWithin reads the center as degrees and compares the radius against a distance in
 * meters. Because the test is strict less-than, a point exactly on the edge counts as outside.
 */
package com.batch.android.region.geofence;

import com.batch.android.region.Region;

public class CircularGeofence extends Region {
    private double latitude;
    private double longitude;
    private float  radius;

    public CircularGeofence(String id, double latitude, double longitude, float radius) {
        super(id);
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
