/* Stand-in for Play services' GeofencingApi: keeps the registered geofences and makes up no events. */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.w;

import java.util.LinkedHashMap;
import java.util.Map;

public final class e {

    /** The registered geofences by id; adding one with the same id replaces it. */
    public static final Map<String, j> geofences = new LinkedHashMap<>();
    /** The PendingIntent each registered geofence's events go to, by geofence id. */
    public static final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    e() {
    }

    /** Registers the request's geofences, whose events go to the PendingIntent. */
    public w a(q client, n request, PendingIntent intent) {
        d.checkConnected(client);
        for (j geofence : request.geofences) {
            geofences.put(geofence.a(), geofence);
            intents.put(geofence.a(), intent);
        }
        return new w(new Status(0, null));
    }
}
