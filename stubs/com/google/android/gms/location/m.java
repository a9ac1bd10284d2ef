/* Stand-in for Play services' GeofencingEvent: read from, and put into, an intent's extras. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class m {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.m.TRANSITION";
    private static final String EXTRA_IDS = "com.google.android.gms.location.m.IDS";

    private final int transition;
    private final List<j> geofences;

    private m(int transition, List<j> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    /** The event the intent carries, or null when it carries none. */
    public static m a(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<j> list = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                // The event carries only ids, so the rest of each geofence is left empty.
                list.add(new j(id, Double.NaN, Double.NaN, 0F, -1L, 0));
            }
        }
        return new m(intent.getIntExtra(EXTRA_TRANSITION, 0), list);
    }

    /**
     * Puts an event into the intent's extras, the way the device sends one: the transition
     * (1 enter, 2 exit, 4 dwell) and the ids of the geofences that triggered it.
     */
    public static Intent putInto(Intent intent, int transition, String... geofenceIds) {
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putExtra(EXTRA_IDS, geofenceIds);
        return intent;
    }

    /** Whether the event is an error; events put in by putInto never are. */
    public boolean a() {
        return false;
    }

    /** The transition: 1 enter, 2 exit, 4 dwell. */
    public int b() {
        return transition;
    }

    /** The geofences that triggered the event. */
    public List<j> c() {
        return geofences;
    }
}
