/* Stand-in for Play services' Geofence.Builder. */
package com.google.android.gms.location;

public class k {

    private String id;
    private boolean hasRegion;
    private double latitude;
    private double longitude;
    private float radius;
    private long expiry = -1L;
    private int transitions;

    /** Sets the id. */
    public k a(String requestId) {
        id = requestId;
        return this;
    }

    /** Sets the circle. */
    public k a(double lat, double lng, float radiusMeters) {
        latitude = lat;
        longitude = lng;
        radius = radiusMeters;
        hasRegion = true;
        return this;
    }

    /** Sets how long it lasts in ms, -1 for ever. */
    public k a(long durationMillis) {
        expiry = durationMillis;
        return this;
    }

    /** Sets the transitions to report: 1 enter, 2 exit, 4 dwell, or'd together. */
    public k a(int transitionTypes) {
        transitions = transitionTypes;
        return this;
    }

    /** Builds the geofence; id, circle and transitions must be set. */
    public j a() {
        if (id == null || !hasRegion || transitions == 0) {
            throw new IllegalArgumentException("A geofence needs an id, a circle and transitions.");
        }
        return new j(id, latitude, longitude, radius, expiry, transitions);
    }
}
