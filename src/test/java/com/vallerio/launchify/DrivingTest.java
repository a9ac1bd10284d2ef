/*
 * Checks the activity-recognition path from end to end. The settings switch registers a
 * PendingIntent with ActivityRecognitionApi. The intent that PendingIntent carries is given a
 * detected activity and handed to ActivitiesRecognitionIntentService. The service's result is read
 * back from the PREF_RUNNING_ACTIVITY_RECOGIGATION preference. The static updates map is shared by
 * every test, so setUp empties it first.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.ActivityRecognitionApi;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Driving detection. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

    private final PrefsHelper prefs = new PrefsHelper();

    @Before
    public void setUp() {
        // Without this, a PendingIntent left by an earlier test could be the one the switch test
        // picks with iterator().next().
        ActivityRecognitionApi.updates.clear();
    }

    /**
     * Copies the target so the caller's intent is left unchanged, attaches the reading, and calls
     * onHandleIntent directly on a created service. The default 99 shows that the service wrote
     * nothing. Otherwise 0 means driving and -1 means not driving, as the assertions below show.
     */
    private long recognise(Intent target, int type, int confidence) {
        Intent result = new ActivityRecognitionResult(new DetectedActivity(type, confidence)).putInto(new Intent(target));
        Robolectric.buildIntentService(ActivitiesRecognitionIntentService.class, result).create().get().onHandleIntent(result);
        return prefs.getLongPref(Device.app(), "PREF_RUNNING_ACTIVITY_RECOGIGATION", 99L);
    }

    @Test
    public void switchRequestsUpdatesWhoseVehicleResultMeansDriving() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View detection = settings.findViewById(R.id.switch_activity_manager);
        detection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is false, so only a stored true passes; the check after switching off uses
        // the opposite default for the same reason.
        assertTrue(prefs.getBooleanPref(settings, "PREF_SWITCH_ACTIVITY_DETECTION", false));
        assertEquals(settings.getString(R.string.activity_updates_added), ShadowToast.getTextOfLatestToast());
        PendingIntent updates = ActivityRecognitionApi.updates.keySet().iterator().next();
        assertEquals(30000L, (long) ActivityRecognitionApi.updates.get(updates));

        // A type 0 reading at confidence 90, sent through the intent that was registered, writes
        // 0. This shows the PendingIntent reaches the service that decides driving.
        assertEquals(0L, recognise(shadowOf(updates).getSavedIntent(), 0, 90));

        detection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBooleanPref(settings, "PREF_SWITCH_ACTIVITY_DETECTION", true));
        assertEquals(settings.getString(R.string.activity_updates_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(ActivityRecognitionApi.updates.isEmpty());
    }

    @Test
    public void switchBeforeTheClientConnectsRequestsNothing() {
        // Created but not started: the client has not been asked to connect yet.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        settings.findViewById(R.id.switch_activity_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(ActivityRecognitionApi.updates.isEmpty());
        assertFalse(prefs.getBooleanPref(settings, "PREF_SWITCH_ACTIVITY_DETECTION", false));
    }

    @Test
    public void onlyConfidentReadingsChangeTheDrivingState() {
        Intent target = new Intent(Device.app(), ActivitiesRecognitionIntentService.class);
        // The readings act on one stored state in order. 75 leaves the default 99, and 76 is the
        // lowest confidence shown that writes. Type 4 keeps the state, type 2 at 90 writes -1, a
        // type 0 reading at 50 leaves -1 in place, and type 3 at 80 turns 0 back into -1.
        assertEquals("75 is not enough", 99L, recognise(target, 0, 75));
        assertEquals(0L, recognise(target, 0, 76));
        assertEquals("unknown leaves it", 0L, recognise(target, 4, 100));
        assertEquals(-1L, recognise(target, 2, 90));
        assertEquals(-1L, recognise(target, 0, 50));
        assertEquals(0L, recognise(target, 0, 100));
        assertEquals(-1L, recognise(target, 3, 80));
    }
}
