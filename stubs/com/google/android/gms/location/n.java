/* Stand-in for Play services' GeofencingRequest: the geofences to add. */
package com.google.android.gms.location;

import java.util.List;

public final class n {

    final List<j> geofences;

    n(List<j> geofences) {
        this.geofences = geofences;
    }
}
