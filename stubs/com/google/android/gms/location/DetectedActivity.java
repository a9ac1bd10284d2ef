/* Stand-in for Play services' DetectedActivity: a kind of activity and how sure the guess is. */
package com.google.android.gms.location;

public class DetectedActivity {

    private final int type;
    private final int confidence;

    /** type: 0 in a vehicle, 1 on a bicycle, 2 on foot, 3 still, 4 unknown, ...; confidence 0 to 100. */
    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int a() {
        return type;
    }

    public int b() {
        return confidence;
    }
}
