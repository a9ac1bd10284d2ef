/* Stand-in for Play services' GeofencingRequest.Builder. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class o {

    private final List<j> geofences = new ArrayList<>();

    /** Sets the initial trigger; the stand-in makes up no events, so it changes nothing. */
    public o a(int trigger) {
        return this;
    }

    /** Adds the geofences. */
    public o a(List<j> list) {
        geofences.addAll(list);
        return this;
    }

    /** Builds the request; it needs at least one geofence. */
    public n a() {
        if (geofences.isEmpty()) {
            throw new IllegalArgumentException("No geofence added.");
        }
        return new n(new ArrayList<>(geofences));
    }
}
