/* Stand-in for Play services' GeofencingEvent: read from, and put into, an intent's extras. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks getErrorCode and getTriggeringLocation of Play services' GeofencingEvent.
 */
public final class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.GeofencingEvent.TRANSITION";
    private static final String EXTRA_IDS = "com.google.android.gms.location.GeofencingEvent.IDS";

    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int transition, List<Geofence> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    /** The event the intent carries, or null when it carries none. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<Geofence> list = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                // The event carries only ids, so the rest of each geofence is left empty.
                list.add(new Geofence(id, Double.NaN, Double.NaN, 0F, Geofence.NEVER_EXPIRE, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, 0), list);
    }

    /**
     * Puts an event into the intent's extras, the way the device sends one: the transition
     * (Geofence.GEOFENCE_TRANSITION_*) and the ids of the geofences that triggered it.
     */
    public static Intent putInto(Intent intent, int transition, String... geofenceIds) {
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putExtra(EXTRA_IDS, geofenceIds);
        return intent;
    }

    /** Whether the event is an error; events put in by putInto never are. */
    public boolean hasError() {
        // Always false; Play services' hasError is true when the intent carries a geofencing error
        // code.
        return false;
    }

    /** The transition: Geofence.GEOFENCE_TRANSITION_*. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences that triggered the event. */
    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
