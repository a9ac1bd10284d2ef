/* Stand-in for Play services' ActivityRecognition: its API name and its updates service. */
package com.google.android.gms.location;

public final class a {

    /** The activity-recognition API. */
    public static final com.google.android.gms.common.api.a a =
            new com.google.android.gms.common.api.a("ActivityRecognition.API");

    /** Requests and removes activity updates. */
    public static final d b = new d();

    private a() {
    }
}
