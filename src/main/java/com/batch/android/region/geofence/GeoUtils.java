package com.batch.android.region.geofence;

public final class GeoUtils {
    private GeoUtils() {}

    private static final double EARTH_RADIUS_METERS = 6371000;

    /**
     * Compute the distance in meters between two points on the globe.
     * Yes, the earth is not a perfect sphere.
     * @param lat1 Latitude of the first point
     * @param lon1 Longitude of the first point
     * @param lat2 Latitude of the second point
     * @param lon2 Longitude of the second point
     * @return The distance, in meters
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of radius 6,371 km. For example, one degree of latitude at
        // the same longitude gives c ≈ 0.017453 rad, which is about 111,195 m.
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);

        final double a =
                Math.pow(Math.sin(dLat / 2), 2) +
                        Math.pow(Math.sin(dLon / 2), 2) *
                                Math.cos(Math.toRadians(lat1)) *
                                Math.cos(Math.toRadians(lat2));
        // atan2 keeps the result stable when a is close to 0 or 1.
        final double c =
                2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return EARTH_RADIUS_METERS * c;
    }

    /**
     * Check whether a point is within a circular area.
     * @param lat The latitude of the point
     * @param lon The longitude of the point
     * @param area The area
     * @return true if the point is within the area
     */
    public static boolean isWithin(double lat, double lon, CircularGeofence area) {
        // The comparison is strict, so a point exactly on the radius counts as outside.
        return distanceMeters(lat, lon, area.getLatitude(), area.getLongitude()) < area.getRadius();
    }
}
