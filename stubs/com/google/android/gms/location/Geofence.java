/* Stand-in for Play services' Geofence: a circle with an id. */
package com.google.android.gms.location;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String id;
    public final double latitude;
    public final double longitude;
    public final float radius;
    /** How long it lasts in ms, NEVER_EXPIRE for ever. */
    public final long expiry;
    /** The transitions it reports: GEOFENCE_TRANSITION_* or'd together. */
    public final int transitions;

    Geofence(String id, double latitude, double longitude, float radius, long expiry, int transitions) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiry = expiry;
        this.transitions = transitions;
    }

    public String getRequestId() {
        return id;
    }

    public static class Builder {

        private String id;
        private boolean hasRegion;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * Defaults to NEVER_EXPIRE, so build() accepts an unset expiry; Play services' build()
         * rejects one.
         */
        private long expiry = NEVER_EXPIRE;
        private int transitions;

        public Builder setRequestId(String requestId) {
            id = requestId;
            return this;
        }

        public Builder setCircularRegion(double lat, double lng, float radiusMeters) {
            latitude = lat;
            longitude = lng;
            radius = radiusMeters;
            hasRegion = true;
            return this;
        }

        /** Sets how long it lasts in ms, NEVER_EXPIRE for ever. */
        public Builder setExpirationDuration(long durationMillis) {
            expiry = durationMillis;
            return this;
        }

        /** Sets the transitions to report: GEOFENCE_TRANSITION_* or'd together. */
        public Builder setTransitionTypes(int transitionTypes) {
            transitions = transitionTypes;
            return this;
        }

        /** Builds the geofence; id, circle and transitions must be set. */
        public Geofence build() {
            // Unlike Play services, a GEOFENCE_TRANSITION_DWELL geofence needs no loitering delay
            // here, and the builder has no setLoiteringDelay.
            if (id == null || !hasRegion || transitions == 0) {
                throw new IllegalArgumentException("A geofence needs an id, a circle and transitions.");
            }
            return new Geofence(id, latitude, longitude, radius, expiry, transitions);
        }
    }
}
