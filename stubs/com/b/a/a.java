/* Stand-in for the analytics library (Flurry): sends nothing, only logs. */
package com.b.a;

import android.content.Context;
import android.util.Log;

public final class a {

    private static final String TAG = "Analytics";

    private a() {
    }

    /** Starts a session with the API key. */
    public static void b(Context context, String apiKey) {
        Log.d(TAG, "session start");
    }

    public static void a() {
        Log.d(TAG, "session active");
    }

    /** Ends the session. */
    public static void a(Context context) {
        Log.d(TAG, "session end");
    }

    /** Logs an event. */
    public static void a(String event) {
        Log.d(TAG, "event " + event);
    }
}
