/* Stand-in for Play services' ActivityRecognitionApi: keeps the requested updates and makes up no events. */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.w;

import java.util.LinkedHashMap;
import java.util.Map;

public final class d {

    /** The PendingIntents updates were requested for, with the interval asked for in ms. */
    public static final Map<PendingIntent, Long> updates = new LinkedHashMap<>();

    d() {
    }

    /** Requests updates every intervalMillis, sent to the PendingIntent. */
    public w a(q client, long intervalMillis, PendingIntent intent) {
        checkConnected(client);
        updates.put(intent, intervalMillis);
        return new w(new Status(0, null));
    }

    /** Removes the updates sent to the PendingIntent. */
    public w a(q client, PendingIntent intent) {
        checkConnected(client);
        updates.remove(intent);
        return new w(new Status(0, null));
    }

    static void checkConnected(q client) {
        if (!client.i()) {
            throw new IllegalStateException("The client is not connected yet.");
        }
    }
}
