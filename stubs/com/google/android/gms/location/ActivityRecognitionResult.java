/* Stand-in for Play services' ActivityRecognitionResult: read from, and put into, an intent's extras. */
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {

    private static final String EXTRA_TYPE = "com.google.android.gms.location.ActivityRecognitionResult.TYPE";
    private static final String EXTRA_CONFIDENCE =
            "com.google.android.gms.location.ActivityRecognitionResult.CONFIDENCE";

    /**
     * Only the most probable activity is kept; the real class also has getProbableActivities,
     * getTime and hasResult.
     */
    private final DetectedActivity mostProbable;

    public ActivityRecognitionResult(DetectedActivity mostProbable) {
        this.mostProbable = mostProbable;
    }

    /** The result the intent carries, or null when it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return null;
        }
        return new ActivityRecognitionResult(new DetectedActivity(
                intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN), intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    /** Puts this result into the intent's extras, the way the device sends one. */
    public Intent putInto(Intent intent) {
        intent.putExtra(EXTRA_TYPE, mostProbable.getType());
        intent.putExtra(EXTRA_CONFIDENCE, mostProbable.getConfidence());
        return intent;
    }

    /** The most probable activity. */
    public DetectedActivity getMostProbableActivity() {
        return mostProbable;
    }
}
