/*
 * Covers how the current place and the stored date are kept. BOOT_COMPLETED and clock-change
 * broadcasts register geofences for the home and work coordinates stored in preferences. Geofence
 * events go to GeofenceIntentService, and the place it picks is read from PREF_CURRENT_PALCE_NAME.
 * AppUsageUtils is also called directly: its day check, parseAfterDot, and how the place and
 * driving state choose the usage column that is counted and ranked. GeofencingApi keeps static
 * maps keyed by geofence id, which setUp empties.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

/** The current place, and clock changes. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    /**
     * Each place is stored as a "lat,lng" string, and the same string is the geofence id that
     * events carry.
     */
    private static final String HOME = "18.5308,73.8475", WORK = "19.0662,72.8654";
    private final Context app = Device.app();
    private final PrefsHelper prefs = new PrefsHelper();

    @Before
    public void setUp() {
        GeofencingApi.geofences.clear();
        GeofencingApi.intents.clear();
        prefs.putStringPref(app, "PREF_HOME_LATLANG", HOME);
        prefs.putStringPref(app, "PREF_WORK_LATLANG", WORK);
        // Location permission is granted for every test; the no-permission test denies it again
        // itself.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private String place() {
        return prefs.getStringPref(app, "PREF_CURRENT_PALCE_NAME", "?");
    }

    /** What the device does on a geofence transition: it starts the registered intent with the event. */
    private void transition(Intent target, int transition, String... ids) {
        // The event goes onto a copy of the registered intent, and onHandleIntent is called
        // directly on a created service.
        Intent event = GeofencingEvent.putInto(new Intent(target), transition, ids);
        Robolectric.buildIntentService(GeofenceIntentService.class, event).create().get().onHandleIntent(event);
    }

    /**
     * Builds day/month/year without zero padding, adding 1 because Calendar.MONTH counts from 0.
     * The fifth day of the third month gives 5/3/ followed by the year.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
    }

    @Test
    public void bootRegistersTheStoredPlacesWhoseEventsSetThePlace() {
        // A place stored before the boot must be cleared to empty by the boot.
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "WORK");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GeofencingApi.geofences.size());
        assertEquals(1000F, GeofencingApi.geofences.get(WORK).radius, 0);
        assertEquals("", place());

        // Uses the intent saved in the PendingIntent that boot registered for HOME, so the events
        // take the path the device would use.
        Intent target = shadowOf(GeofencingApi.intents.get(HOME)).getSavedIntent();
        // Transition 4 sets the place to home, and transition 2 clears it.
        transition(target, 4, HOME);
        assertEquals("home", place());
        transition(target, 2, HOME);
        assertEquals("", place());
    }

    @Test
    public void transitionsMatchTheStoredPlaces() {
        Intent target = new Intent(app, GeofenceIntentService.class);
        // Transitions 1 and 4 set the place from the last id in the event that matches a stored
        // place, with WORK stored in capitals and home in lower case. Transition 2 clears the
        // place only when its id is a stored place. Transition 3 and ids that match neither place
        // change nothing.
        transition(target, 1, WORK);
        assertEquals("WORK", place());
        transition(target, 1, "1.5,2.5");
        assertEquals("unknown place changes nothing", "WORK", place());
        transition(target, 2, HOME);
        assertEquals("leaving a place clears it", "", place());
        transition(target, 1, WORK, HOME);
        assertEquals("the last geofence counts", "home", place());
        transition(target, 2, "1.5,2.5");
        assertEquals("home", place());
        transition(target, 3, WORK);
        assertEquals("not a transition", "home", place());
        transition(target, 2, WORK);
        assertEquals("", place());
    }

    @Test
    public void bootWithoutLocationPermissionRegistersNothing() {
        // Takes back the permission granted in setUp, so the boot must register nothing.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingApi.geofences.isEmpty());
    }

    @Test
    public void clockChangesCheckTheDateRestartTheServiceAndRegisterAgain() {
        // Each pass empties the geofence map and stores an old date, so each broadcast must do the
        // whole job by itself. It must store today's date, stop LauncherService, start it with the
        // boolean extra service set to true, and register both places again.
        for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            GeofencingApi.geofences.clear();
            prefs.putStringPref(app, "PREF_PREVIOUS_DATE", "1/1/2020");
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, today(), prefs.getStringPref(app, "PREF_PREVIOUS_DATE", ""));
            assertEquals(LauncherService.class.getName(),
                    shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
            assertTrue(shadowOf(Device.app()).getNextStartedService().getBooleanExtra("service", false));
            assertEquals(action, 2, GeofencingApi.geofences.size());
        }
    }

    @Test
    public void checkDateChangedClearsThePlaceOnANewDayOnly() {
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "home");
        // A fresh test has no stored date, so this call only stores today. A second call on the
        // same day keeps the place. An older stored date clears the place and stores today again.
        AppUsageUtils.checkDateChanged(app);
        assertEquals("first run stores the day", today(), prefs.getStringPref(app, "PREF_PREVIOUS_DATE", ""));
        AppUsageUtils.checkDateChanged(app);
        assertEquals("same day keeps the place", "home", place());

        prefs.putStringPref(app, "PREF_PREVIOUS_DATE", "31/12/2019");
        AppUsageUtils.checkDateChanged(app);
        assertEquals("", place());
        assertEquals(today(), prefs.getStringPref(app, "PREF_PREVIOUS_DATE", ""));
    }

    @Test
    public void parseAfterDotGivesTheGeofenceRequestCode() {
        // Keeps the digits after the dot: 18.5308 gives 5308, and -33.8688 gives 8688, so the sign
        // goes with the integer part. 22.55261234 gives 55261, its first five digits after the
        // dot. A string with no dot, such as 12, gives its whole value.
        assertEquals(5308, AppUsageUtils.parseAfterDot("18.5308"));
        assertEquals(55261, AppUsageUtils.parseAfterDot("22.55261234"));
        assertEquals(8688, AppUsageUtils.parseAfterDot("-33.8688"));
        assertEquals(12, AppUsageUtils.parseAfterDot("12"));
    }

    /**
     * Adds a row for date 0. With no column it has 100 minutes; otherwise it has 1 minute and 50
     * in the named column. Each row can therefore come first only if the ranking uses the matching
     * column.
     */
    private static void usage(SQLiteDatabase db, String pkg, String column) {
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("date", "0");
        row.put("minutes", column == null ? 100 : 1);
        if (column != null) {
            row.put(column, 50);
        }
        db.insert("AppUsageHistory", null, row);
    }

    @Test
    public void placeAndDrivingPickTheUsageColumnAndTheRankingTier() {
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
        // Makes the mail app the top running task, so each trackForegroundApp call counts it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.mail", "com.example.mail.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "WORK");
        prefs.putLongPref(app, "PREF_RUNNING_ACTIVITY_RECOGIGATION", 0L);
        // At work while driving, two calls add the increment twice to both the work and driving
        // columns, and home stays NULL.
        AppUsageUtils.trackForegroundApp(app);
        AppUsageUtils.trackForegroundApp(app);

        SQLiteDatabase db = new UsageDatabaseHelper(app).getWritableDatabase();
        Cursor row = db.rawQuery("SELECT work, driving, home FROM AppUsageHistory WHERE package_name=?",
                new String[]{"com.example.mail"});
        assertTrue(row.moveToFirst());
        assertEquals(2 * MyApplication.usageIncrement, row.getInt(0));
        assertEquals(2 * MyApplication.usageIncrement, row.getInt(1));
        assertTrue(row.isNull(2));
        row.close();
        // Deletes the tracked rows so that only the three rows inserted next take part in the
        // ranking.
        db.delete("AppUsageHistory", null, null);

        usage(db, "most.minutes", null);
        usage(db, "at.home", "home");
        usage(db, "in.car", "driving");
        db.close();
        // 2 * 24 * 3600 is worked out as an int (172800) and only then multiplied by 1000L, so the
        // result stays in range.
        prefs.putLongPref(app, "PREF_24_hr", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        prefs.putLongPref(app, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1L);
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "");
        // With no place and not driving, total minutes decide. At home, the home column beats the
        // row with 100 minutes. Driving then wins even though the place is still home.
        assertEquals("most.minutes", AppUsageUtils.getMostUsedApps(app, "1=1").get(0));
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "home");
        assertEquals("at.home", AppUsageUtils.getMostUsedApps(app, "1=1").get(0));
        prefs.putLongPref(app, "PREF_RUNNING_ACTIVITY_RECOGIGATION", 0L);
        assertEquals("in.car", AppUsageUtils.getMostUsedApps(app, "1=1").get(0));
    }
}
