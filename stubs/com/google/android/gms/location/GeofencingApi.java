/* Stand-in for Play services' GeofencingApi: keeps the registered geofences and makes up no events. */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lacks removeGeofences, which Play services' GeofencingApi has.
 */
public final class GeofencingApi {

    /** The registered geofences by id; adding one with the same id replaces it. */
    public static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    /** The PendingIntent each registered geofence's events go to, by geofence id. */
    public static final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    GeofencingApi() {
    }

    /** Registers the request's geofences, whose events go to the PendingIntent. */
    public PendingResult addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        // No location permission check here; Play services throws SecurityException without
        // ACCESS_FINE_LOCATION.
        ActivityRecognitionApi.checkConnected(client);
        for (Geofence geofence : request.geofences) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), intent);
        }
        return new PendingResult(new Status(0, null));
    }
}
