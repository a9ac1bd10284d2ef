/*
 * Checks how the app gets usage-stats access. While the app-op is not allowed, MainActivity shows
 * the dialog_usage_access prompt, and its OK button opens the system usage-access screen for
 * result. On return, the granted state is saved in PREF_APPUSAGE_SETTINGS_STATUS. LauncherService
 * posts notification 124 when access is missing although the pref says granted, and tapping that
 * notification reopens MainActivity with the prompt; a device that lacks the settings screen is
 * covered too. UsageTrackingTest's helpers set the app-op mode and the task on top, and tearDown
 * destroys any service a test built.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.vallerio.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Asking for usage access. */
@RunWith(RobolectricTestRunner.class)
public class UsageAccessTest {

    private final PrefsHelper prefs = new PrefsHelper();
    /**
     * Left null by tests that start no service, hence the null check in tearDown.
     */
    private ServiceController<LauncherService> service;

    @Before
    public void setUp() {
        // isScreenOff is a static field, so it is set here rather than left to whatever an earlier
        // test stored.
        MyApplication.isScreenOff = false;
        Device.signApp();
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
        Device.installApp("com.example.maps", "Maps");
        UsageTrackingTest.usageAccess(AppOpsManager.MODE_DEFAULT);
        UsageTrackingTest.foreground("com.example.mail");
        // As a device does, fail a start that no activity handles.
        shadowOf(Device.app()).checkActivities(true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Registers a settings activity that answers android.settings.USAGE_ACCESS_SETTINGS in
     * CATEGORY_DEFAULT, the category an implicit activity start requires. Tests that skip this get
     * a failed start, because checkActivities is on.
     */
    private static void installUsageAccessSettings() {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("android.settings.USAGE_ACCESS_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /**
     * Idles first because the dialog appears through posted work. Returns null when no dialog was
     * recorded or when the latest one is no longer showing.
     */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void mainScreenAsksForAccessAndTrackingThenReadsUsageEvents() {
        installUsageAccessSettings();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals(main.getString(R.string.dialog_usage_access), message(dialog));
        clickOk(dialog);

        // The screen is opened for result with request code 100, so the return arrives through
        // onActivityResult.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.getAction());
        assertEquals(100, settings.requestCode);
        // The user allows usage access and comes back.
        UsageTrackingTest.usageAccess(AppOpsManager.MODE_ALLOWED);
        // RESULT_CANCELED still leads to the pref being true, so the app decides from the app-op
        // and not from the result code.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBooleanPref(main, "PREF_APPUSAGE_SETTINGS_STATUS", false));

        // Usage events say Maps came to the front; the task list still names Mail.
        UsageStatsManager usm = (UsageStatsManager) main.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent("com.example.maps", System.currentTimeMillis() - 60000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        // tick runs the service's task once directly, so the test needs no timer wait.
        service = Robolectric.buildService(LauncherService.class).create().startCommand(0, 1);
        UsageTrackingTest.tick(service.get());
        assertEquals(1, UsageTrackingTest.rows("com.example.maps").size());
        assertTrue(UsageTrackingTest.rows("com.example.mail").isEmpty());
    }

    @Test
    public void serviceNotifiesWhileAccessIsMissingAndTheTapAsksAgain() {
        // With access allowed, the first start command posts nothing.
        UsageTrackingTest.usageAccess(AppOpsManager.MODE_ALLOWED);
        service = Robolectric.buildService(LauncherService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(124));

        // Access is withdrawn while the pref still records it as granted; this is the state that
        // the second start command must answer with notification 124.
        UsageTrackingTest.usageAccess(AppOpsManager.MODE_DEFAULT);
        prefs.putBooleanPref(Device.app(), "PREF_APPUSAGE_SETTINGS_STATUS", true);
        service.startCommand(0, 2);
        Notification notification = shadowOf(nm).getNotification(124);
        assertEquals(Device.app().getString(R.string.enable_usage_access_notfication),
                shadowOf(notification).getContentText().toString());

        // The tap intent carries ENABLE_APP_USAGE_SETTINGS set to "disable", and a MainActivity
        // built from that intent shows the prompt again.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("disable", tap.getStringExtra("ENABLE_APP_USAGE_SETTINGS"));
        Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(main.getString(R.string.dialog_usage_access), message(shownDialog()));
    }

    @Test
    public void withoutAUsageAccessScreenTheDialogFallsBackToTheMainScreen() {
        // No settings activity is registered here, so with checkActivities on, the start triggered
        // by OK fails.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickOk(shownDialog());

        // Both prefs are read with a default of true, so only a stored false passes. After that,
        // the main screen starts a fresh MainActivity and finishes itself.
        assertFalse(prefs.getBooleanPref(main, "PREF_APPUSAGE_SETTINGS_STATUS", true));
        assertFalse(prefs.getBooleanPref(main, "PREF_APP_FIRST_CRASH_APPUSAGE", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Having found no such screen, the main screen no longer asks.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Null here means the first dialog, dismissed by OK, is no longer showing and the new
        // activity showed none.
        assertNull(shownDialog());
    }
}
