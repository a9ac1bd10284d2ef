/* Stand-in for the analytics library (Flurry): sends nothing, only logs. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "Analytics";

    private FlurryAgent() {
    }

    /** Starts a session with the API key. */
    public static void onStartSession(Context context, String apiKey) {
        // Ignores apiKey, which Flurry uses to identify the app.
        Log.d(TAG, "session start");
    }

    /** Counts a page view. */
    public static void onPageView() {
        Log.d(TAG, "page view");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }
}
