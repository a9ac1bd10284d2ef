/* Stand-in for Play services' ActivityRecognitionApi: keeps the requested updates and makes up no events. */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityRecognitionApi {

    /** The PendingIntents updates were requested for, with the interval asked for in ms. */
    public static final Map<PendingIntent, Long> updates = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    /** Requests updates every intervalMillis, sent to the PendingIntent. */
    public PendingResult requestActivityUpdates(GoogleApiClient client, long intervalMillis, PendingIntent intent) {
        checkConnected(client);
        updates.put(intent, intervalMillis);
        return new PendingResult(new Status(0, null));
    }

    /** Removes the updates sent to the PendingIntent. */
    public PendingResult removeActivityUpdates(GoogleApiClient client, PendingIntent intent) {
        checkConnected(client);
        updates.remove(intent);
        return new PendingResult(new Status(0, null));
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("The client is not connected yet.");
        }
    }
}
