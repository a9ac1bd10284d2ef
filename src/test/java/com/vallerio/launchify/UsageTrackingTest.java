/*
 * Tests LauncherService, which samples the foreground app on each timer tick and adds a minute to
 * that app's row for today in the AppUsageHistory table. Ticks are driven by hand: tick runs one
 * HourlyUpdateTask and drains the main looper, and rows reads the table back through
 * UsageDatabaseHelper. The static helpers here set the app-op mode and the running task list, and
 * UsageAccessTest uses them too. MainActivity, boot and USER_PRESENT start the service, a
 * repeating 10-minute alarm restarts it only when it is not running, and screen off stops
 * tracking.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Background tracking of the app in front. */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    private final PrefsHelper prefs = new PrefsHelper();
    /**
     * Every controller that startService builds is kept here, so tearDown can destroy each one.
     */
    private final List<ServiceController<LauncherService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        // These MyApplication flags are static, so each test sets them rather than inheriting what
        // another left.
        MyApplication.isScreenOff = false;
        MyApplication.isBackgroundTracking = false;
        MyApplication.isScreenActive = false;
        Device.signApp();
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
        // A device gives no usage access until the user allows it.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        foreground("com.example.mail");
    }

    @After
    public void tearDown() {
        for (ServiceController<LauncherService> service : services) {
            service.destroy();
        }
    }

    /**
     * Sets the GET_USAGE_STATS app-op for this app's own uid and package; MODE_DEFAULT leaves
     * access not granted, and MODE_ALLOWED grants it.
     */
    static void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) Device.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                Device.app().getPackageName(), mode);
    }

    /** The task on top, as getRunningTasks reports it. */
    static void foreground(String packageName) {
        // Replaces the whole task list with one task whose top activity lies in the given package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Creates the service and delivers the intent as start command 1, keeping the controller for
     * tearDown.
     */
    LauncherService startService(Intent intent) {
        ServiceController<LauncherService> controller =
                Robolectric.buildService(LauncherService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** One tick of the service's timer. */
    static void tick(LauncherService service) {
        // Runs the task body once on the test thread instead of waiting for the service's timer;
        // idling then flushes whatever it posted to the main handler.
        new HourlyUpdateTask(service, new Handler(Looper.getMainLooper())).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The package's rows, oldest first. */
    static List<ContentValues> rows(String packageName) {
        // Each call opens and closes its own connection, so it sees whatever the service has
        // written so far.
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getReadableDatabase();
        // Ordering by _id gives insertion order, so a seeded older row comes first.
        Cursor cursor = db.rawQuery("SELECT * FROM AppUsageHistory WHERE package_name=? ORDER BY _id",
                new String[]{packageName});
        List<ContentValues> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** The value in the column of the hour the tick ran in (it may have crossed into the next). */
    static Integer hourValue(ContentValues row, int hourBefore) {
        // If the tick started in hour 13 but wrote after 14:00, hr13 is null and hr14 is read
        // instead.
        Integer value = row.getAsInteger("hr" + hourBefore);
        return value != null ? value : row.getAsInteger("hr" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    static long today() throws Exception {
        // Formatting the current time with MyApplication.dateFormat and parsing it back drops
        // whatever the format omits; if it holds only the day, any time today maps to that day's
        // start. This gives the value the app stores as the date key.
        return MyApplication.dateFormat.parse(MyApplication.dateFormat.format(System.currentTimeMillis())).getTime();
    }

    @Test
    public void mainScreenStartsTrackingAndATickRecordsTheAppInFront() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity must start the service and schedule the restart alarm every 600000
        // ms.
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(LauncherService.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(10 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // Robolectric only records a startService call, so the recorded intent is replayed to
        // actually create and run the service.
        LauncherService service = startService(started);
        // Read before the tick, for hourValue's fallback.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        tick(service);

        // PREF_HOUR_COUNT is a string counter of ticks. One tick gives "1", and one minute in
        // Mail's new row, both in the minutes total and in that hour's column.
        assertEquals("1", prefs.getStringPref(Device.app(), "PREF_HOUR_COUNT", "0"));
        List<ContentValues> mail = rows("com.example.mail");
        assertEquals(1, mail.size());
        assertEquals(Integer.valueOf(1), mail.get(0).getAsInteger("minutes"));
        assertEquals(Integer.valueOf(1), hourValue(mail.get(0), hour));
    }

    @Test
    public void bootStartsTrackingAndTheAlarmRestartsOnlyAStoppedService() {
        // The boot broadcast must start the service and schedule the 10-minute alarm.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherService.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(10 * 60 * 1000L, alarm.interval);

        // The service is not running: the alarm starts it.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherService.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

        // It is running: the alarm leaves it be.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Device.app(), LauncherService.class);
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the service among the running services is what lets the alarm skip the restart.
        shadowOf(am).setServices(Collections.singletonList(running));
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes what it returns, so the earlier asserts consumed the
        // previous starts, and null here means that this firing added none.
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void ticksAddToTodaysRowAndANewDayStartsOneThatKeepsTheStatus() throws Exception {
        // Seeds yesterday's row for Mail directly: the date is today minus 86400000 ms stored as a
        // string, with 30 minutes and status 2.
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        ContentValues yesterday = new ContentValues();
        yesterday.put("package_name", "com.example.mail");
        yesterday.put("date", "" + (today() - 24 * 60 * 60 * 1000L));
        yesterday.put("minutes", 30);
        yesterday.put("status", 2);
        db.insert("AppUsageHistory", null, yesterday);
        db.close();
        // With the place "work" and PREF_RUNNING_ACTIVITY_RECOGIGATION 0, each tick adds to the
        // work and driving columns and leaves home empty, as the asserts below show.
        prefs.putStringPref(Device.app(), "PREF_CURRENT_PALCE_NAME", "work");
        prefs.putLongPref(Device.app(), "PREF_RUNNING_ACTIVITY_RECOGIGATION", 0);

        LauncherService service = startService(new Intent(Device.app(), LauncherService.class));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Both ticks fall on today, so they go into one new row and not into yesterday's.
        tick(service);
        tick(service);

        List<ContentValues> mail = rows("com.example.mail");
        assertEquals(2, mail.size());
        // Yesterday's 30 minutes stay untouched. Today's row holds 2 from the two ticks in
        // minutes, work, driving and the hour column, and it copies yesterday's status of 2.
        assertEquals(Integer.valueOf(30), mail.get(0).getAsInteger("minutes"));
        ContentValues now = mail.get(1);
        assertEquals("" + today(), now.getAsString("date"));
        assertEquals(Integer.valueOf(2), now.getAsInteger("minutes"));
        assertEquals(Integer.valueOf(2), now.getAsInteger("work"));
        assertNull(now.getAsInteger("home"));
        assertEquals(Integer.valueOf(2), now.getAsInteger("driving"));
        assertEquals(Integer.valueOf(2), hourValue(now, hour));
        assertEquals(Integer.valueOf(2), now.getAsInteger("status"));
    }

    @Test
    public void onlyAnUnlockedScreenCountsAndEvery120MinutesRefreshTheNotification() {
        LauncherService service = startService(new Intent(Device.app(), LauncherService.class));
        KeyguardManager keyguard = (KeyguardManager) Device.app().getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) Device.app().getSystemService(Context.POWER_SERVICE);

        // A locked keyguard, and then an unlocked but non-interactive screen, each make the tick
        // do nothing: the counter stays "0" and no row is written.
        shadowOf(keyguard).setKeyguardLocked(true);
        tick(service);
        shadowOf(keyguard).setKeyguardLocked(false);
        shadowOf(power).setIsInteractive(false);
        tick(service);
        assertEquals("0", prefs.getStringPref(Device.app(), "PREF_HOUR_COUNT", "0"));
        assertTrue(rows("com.example.mail").isEmpty());

        shadowOf(power).setIsInteractive(true);
        // From "119", the next tick brings the counter to "120", and that tick is the one that
        // posts notification 123.
        prefs.putStringPref(Device.app(), "PREF_HOUR_COUNT", "119");
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(123));
        tick(service);
        assertEquals("120", prefs.getStringPref(Device.app(), "PREF_HOUR_COUNT", "0"));
        assertNotNull(shadowOf(nm).getNotification(123));
    }

    @Test
    public void neitherTheHomeAppNorAnUnlaunchableOneIsRecorded() {
        // Many home apps are launchable too.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        // Giving the home app a launcher activity shows that it is left out for being the home
        // app, not for lacking a launcher entry.
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.home", "com.example.home.Main"), launcher);
        LauncherService service = startService(new Intent(Device.app(), LauncherService.class));
        foreground("com.example.home");
        tick(service);
        // com.example.service is never installed, so it has no launcher entry and is skipped; Mail
        // then gets the only row.
        foreground("com.example.service");
        tick(service);
        foreground("com.example.mail");
        tick(service);
        assertTrue(rows("com.example.home").isEmpty());
        assertTrue(rows("com.example.service").isEmpty());
        assertEquals(1, rows("com.example.mail").size());
    }

    @Test
    public void screenOffRecordsAndStopsTrackingUntilTheUserIsBack() {
        startService(new Intent(Device.app(), LauncherService.class));
        // Starting the service sets the static tracking flag. Clearing the recorded starts leaves
        // getNextStartedService to see only what USER_PRESENT starts later.
        assertTrue(MyApplication.isBackgroundTracking);
        shadowOf(Device.app()).clearStartedServices();

        // Screen off saves the minute so far for the app in front, so Mail's row reads 1, and it
        // clears the tracking flag.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isBackgroundTracking);
        assertEquals(Integer.valueOf(1), rows("com.example.mail").get(0).getAsInteger("minutes"));
        shadowOf(Device.app()).clearStartedServices();

        // Unlocking sets the flag again and restarts the service.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.isBackgroundTracking);
        assertEquals(LauncherService.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }
}
