/*
 * Drives SettingsActivity through its views. Each switch is clicked, and its effect is read from
 * preferences, from the shadow's records of started and stopped services, and from the
 * notification with id 123. The rows that lead out of the app are checked through the intents they
 * start. setUp runs AsyncTask work at once, so the database backup finishes inside the click. The
 * shadow application in app is shared by every check, so each started or stopped service is taken
 * off its queue as it is checked.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final PrefsHelper prefs = new PrefsHelper();
    private final ShadowApplication app = shadowOf(Device.app());
    /** Where a device keeps the app's database: what DatabaseBackupTask copies. */
    private final File deviceDb = new File(Environment.getDataDirectory(),
            "data/com.vallerio.launchify/databases/LauncherDB");

    @Before
    public void setUp() {
        com.a.a.a.a.d.allowPurchase(false);
        Device.installApp("com.example.mail", "Mail");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A null intent builds the screen without extras; idling lets its start-up work finish before
     * views are read.
     */
    private static SettingsActivity openSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Idles after every click, so listeners and the work they post have run before the result is
     * read.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification appsNotification() {
        return shadowOf(notifications()).getNotification(123);
    }

    @Test
    public void menuOpensSettingsWhoseTrackingSwitchStopsTheServiceAndRateOpensTheStore() {
        // False is stored before the main screen opens, so the settings switch must show it as
        // off.
        prefs.putBooleanPref(Device.app(), "PREF_SWITCH_NOTIFICATION_POSITION", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // onOptionsItemSelected returns true for the handled item, and the intent it started is
        // then used to build the settings screen.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = openSettings(next);
        CompoundButton tracking = settings.findViewById(R.id.switch_background_tracking);
        assertTrue(tracking.isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_notification)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_notification_position)).isChecked());

        // Turning tracking off stops LauncherService and stores false; the default true in the
        // read shows that false was written.
        click(tracking);
        assertEquals(LauncherService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBooleanPref(settings, "PREF_SWITCH_BACKGROUND_TRACKING", true));

        // Rate asks for confirmation first, and only the dialog's positive button starts the store
        // page.
        click(settings.findViewById(R.id.linearLayout_rate));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://play.google.com/store/apps/details?id=com.vallerio.launchify",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchesShowStoredValuesAndActOnlyOnAChange() {
        SettingsActivity settings = openSettings(null);
        // Setting the switches from stored values must not run their change handlers, so nothing
        // is started or stopped.
        assertNull("restoring the switches starts nothing", app.getNextStartedService());
        assertNull(app.getNextStoppedService());

        CompoundButton tracking = settings.findViewById(R.id.switch_background_tracking);
        click(tracking);
        assertNull(app.getNextStartedService());
        assertTrue(app.getNextStoppedService() != null);
        // Cancelling first shows that turning tracking back on posts the notification anew, not
        // that an old one was left.
        notifications().cancelAll();
        click(tracking);
        assertEquals(LauncherService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue("tracking on posts the notification again", appsNotification() != null);
        assertEquals(Notification.PRIORITY_HIGH, appsNotification().priority);

        CompoundButton position = settings.findViewById(R.id.switch_notification_position);
        // The position switch sets the notification's priority: off gives PRIORITY_MIN and on
        // gives PRIORITY_HIGH.
        click(position);
        assertFalse(prefs.getBooleanPref(settings, "PREF_SWITCH_NOTIFICATION_POSITION", true));
        assertEquals(Notification.PRIORITY_MIN, appsNotification().priority);
        click(position);
        assertTrue(prefs.getBooleanPref(settings, "PREF_SWITCH_NOTIFICATION_POSITION", false));
        assertEquals(Notification.PRIORITY_HIGH, appsNotification().priority);

        CompoundButton notification = settings.findViewById(R.id.switch_notification);
        // Turning notifications off removes every notification. Turning them back on posts it
        // again at high priority, because the position switch is on.
        click(notification);
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(prefs.getBooleanPref(settings, "PREF_SWITCH_NOTIFICATION", true));
        click(notification);
        assertEquals(Notification.PRIORITY_HIGH, appsNotification().priority);
    }

    @Test
    public void backupNeedsStorageGrantFailsWithoutDatabaseAndCopiesItWhereADeviceKeepsIt() throws Exception {
        SettingsActivity settings = openSettings(null);
        View getDb = settings.findViewById(R.id.btn_get_db);
        click(getDb);
        // Without the storage grant, the click only requests WRITE_EXTERNAL_STORAGE and shows no
        // toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertNull("no backup without the grant", ShadowToast.getLatestToast());

        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the grant but no file at the device path, the backup reports failure.
        deviceDb.delete();
        click(getDb);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("backup failed"));

        // Creates the database and copies it to deviceDb, because the backup reads that path and
        // not the database path Robolectric uses.
        new UsageDatabaseHelper(settings).getWritableDatabase().close();
        deviceDb.getParentFile().mkdirs();
        Files.copy(settings.getDatabasePath("LauncherDB").toPath(), deviceDb.toPath(), REPLACE_EXISTING);
        click(getDb);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.endsWith("create backup successful"));
        // The toast starts with the backup file's path, followed by a space and CRLF, so the path
        // is the text before that separator.
        File backup = new File(toast.substring(0, toast.indexOf(" \r\n")));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "data/launchify/backups/db"), backup.getParentFile());
        // The backup must sit in the db backups folder on external storage and match the source
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(deviceDb.toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void contactWebsiteAndGetInstantRowsOpenTheirPages() {
        SettingsActivity settings = openSettings(null);
        click(settings.findViewById(R.id.linearLayout_contact_us));
        // The contact row starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with
        // the recipient list.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(settings.findViewById(R.id.linearLayout_vallerio_url));
        assertEquals("http://company.example/", shadowOf(settings).getNextStartedActivity().getDataString());

        View getInstant = settings.findViewById(R.id.linearLayout_get_instant);
        // The get-instant row shows only while the instant package is missing; a new screen opened
        // after installing that package hides the row.
        assertEquals(View.VISIBLE, getInstant.getVisibility());
        click(getInstant);
        assertEquals(MyApplication.instantAppUrl, shadowOf(settings).getNextStartedActivity().getDataString());
        // With no app to open the link, the tap leaves the screen running.
        app.checkActivities(true);
        click(getInstant);

        Device.installApp("com.vallerio.instant", "Instant");
        assertEquals(View.GONE, openSettings(null).findViewById(R.id.linearLayout_get_instant).getVisibility());
    }
}
