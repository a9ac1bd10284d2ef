/* Stand-in for Play services' LocationServices: its API name and its geofencing service. */
package com.google.android.gms.location;

public final class r {

    /** The location API. */
    public static final com.google.android.gms.common.api.a a =
            new com.google.android.gms.common.api.a("LocationServices.API");

    /** Adds geofences. */
    public static final e c = new e();

    private r() {
    }
}
