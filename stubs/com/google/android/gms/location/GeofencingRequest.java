/* Stand-in for Play services' GeofencingRequest: the geofences to add. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    /**
     * Lacks INITIAL_TRIGGER_EXIT and INITIAL_TRIGGER_DWELL.
     */
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences;

    GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    /**
     * Lacks addGeofence for a single geofence, which Play services' builder has.
     */
    public static class Builder {

        private final List<Geofence> geofences = new ArrayList<>();

        /** Sets the initial trigger; the stand-in makes up no events, so it changes nothing. */
        public Builder setInitialTrigger(int trigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> list) {
            geofences.addAll(list);
            return this;
        }

        /** Builds the request; it needs at least one geofence. */
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence added.");
            }
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
