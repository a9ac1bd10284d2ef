/* Stand-in for Play services' Geofence: a circle with an id. */
package com.google.android.gms.location;

public final class j {

    private final String id;
    public final double latitude;
    public final double longitude;
    public final float radius;
    /** How long it lasts in ms, -1 for ever. */
    public final long expiry;
    /** The transitions it reports: 1 enter, 2 exit, 4 dwell, or'd together. */
    public final int transitions;

    j(String id, double latitude, double longitude, float radius, long expiry, int transitions) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiry = expiry;
        this.transitions = transitions;
    }

    /** Its id. */
    public String a() {
        return id;
    }
}
