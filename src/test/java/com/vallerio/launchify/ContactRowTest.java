/*
 * Tests the contact row: copying the system call log into the CallInfo table with
 * AppUsageUtils.syncCallLog, ranking contacts with getRecentContacts alongside the custom and
 * hidden lists, the contact notification 1235, the contact grid on MainActivity, and opening a
 * database left at an older version. Static helpers write call-log entries, run
 * CommonIntentService starts by hand, and read CallInfo rows by number;
 * ContactsTest.registerContacts in setUp supplies the provider and permissions these paths need.
 * Calls are placed at fixed hours of today so that the per-hour columns and the date key stay the
 * same whenever the tests run.
 */
package com.vallerio.launchify;

import static com.vallerio.launchify.ContactsTest.addPhone;
import static com.vallerio.launchify.ContactsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.launchify.receiver.LauncherReceiver;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The contact row and grid, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ContactRowTest {

    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;

    /**
     * Inserts through the content resolver, so the entry lands in the call-log provider that
     * registerContacts set up; seconds is the call length and name the cached caller name.
     */
    static void addCall(String name, String number, int type, long date, int seconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        Device.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Runs the CommonIntentService starts, as the system does. */
    static void runServices() {
        // Drains the whole queue of started services, including any that a handled intent starts
        // in turn; the loop ends only when the queue is empty.
        Intent intent;
        while ((intent = shadowOf(Device.app()).getNextStartedService()) != null) {
            // Starts of other services are taken off the queue and dropped.
            if (CommonIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                // onHandleIntent is called directly, so the work has finished on the test thread
                // when this returns.
                Robolectric.buildIntentService(CommonIntentService.class, intent).create().get()
                        .onHandleIntent(intent);
            }
        }
    }

    /**
     * Returns the chosen columns, as strings and in the given order, of the first CallInfo row
     * whose caller_no equals number, or null if no row matches; column names go into the SQL as
     * they are.
     */
    static String[] row(String number, String... columns) {
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + String.join(",", columns) + " FROM CallInfo WHERE caller_no = ?",
                new String[]{number});
        String[] values = null;
        if (c.moveToFirst()) {
            values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
        }
        // The cursor and database are closed on every call, so callers can use this freely between
        // app calls.
        c.close();
        db.close();
        return values;
    }

    static String duration(String number) {
        String[] row = row(number, "total_call_duration");
        return row == null ? null : row[0];
    }

    @Before
    public void setUp() {
        ContactsTest.registerContacts();
        com.a.a.a.a.d.allowPurchase(false);
        // A static flag that the app reads; it is reset so that no state from an earlier test
        // carries over.
        MyApplication.isPhoneBusy = false;
    }

    @Test
    public void contactRowSyncsCallLogShowsGridAndCallsAfterUpgrade() {
        // Noon today, so every call falls on the same day whenever the test runs.
        Calendar noon = Calendar.getInstance();
        // Only the hour is fixed, so the calls from three hours back up to now all fall on today.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long now = noon.getTimeInMillis();
        addPhone("ann", "+1 555-123-4567");
        addPhone("bob", "555-987-6543");
        // The contact is stored as "+1 555-123-4567" while the log holds "+15551234567"; the call
        // still has to be matched to ann.
        addCall("ann", "+15551234567", CallLog.Calls.INCOMING_TYPE, now - 2 * HOUR, 100);
        addCall("bob", "5559876543", CallLog.Calls.OUTGOING_TYPE, now - HOUR, 50);
        // Six more callers make eight in all, more than the six cells the grid shows.
        for (int i = 1; i <= 6; i++) {
            addPhone("caller" + i, "555000000" + i);
            addCall("caller" + i, "555000000" + i, CallLog.Calls.OUTGOING_TYPE, now - 3 * HOUR, 10 + i);
        }
        com.a.a.a.a.d.allowPurchase(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        // The first tap brings up a dialog whose positive button must be pressed; only the second
        // tap queues the sync that runServices then runs.
        main.findViewById(R.id.rl_contact).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        main.findViewById(R.id.rl_contact).performClick();
        runServices();

        // ann's 100-second incoming call is stored as 60 seconds, and bob's 50-second outgoing
        // call as 50.
        assertEquals("60", duration("+15551234567"));
        assertEquals("50", duration("5559876543"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1235));

        // Pausing and resuming makes MainActivity rebuild the contact card and grid from the
        // synced data.
        controller.pause().resume();
        idle();
        GridView grid = main.findViewById(R.id.grid_view_contact);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_launcher_contact).getVisibility());
        // Builds every cell from the last down to position 1, so getView has run for each position
        // before the assertions below.
        for (int i = grid.getAdapter().getCount() - 1; i > 0; i--) {
            grid.getAdapter().getView(i, null, grid);
        }
        // Eight callers, six cells.
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        // ann has the longest stored time (60), so she fills cell 0, which shows her initial.
        assertEquals("A", ((TextView) cell.findViewById(R.id.first_name_contact_grid)).getText().toString());
        // Passing cell 0's view back as convertView checks that a reused view is rebound to item
        // 1's name, the second comma-separated field of the item.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(grid.getAdapter().getItem(1).toString().split(",")[1],
                ((TextView) recycled.findViewById(R.id.name_contact_grid)).getText().toString());
        // Empties the queue of started activities so that the next read returns the intent from
        // the grid tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        grid.performItemClick(cell, 0, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the number as stored from the call log.
        assertEquals("tel:+15551234567", call.getDataString());

        addCall("ann", "+15551234567", CallLog.Calls.OUTGOING_TYPE, now, 30);
        // The system copies an intent when it is sent, so a later change to it doesn't reach
        // the service already started with it.
        Context system = new ContextWrapper(Device.app()) {
            @Override
            public ComponentName startService(Intent service) {
                return super.startService(new Intent(service));
            }
        };
        // OFFHOOK followed by IDLE is the end of a call, which makes the receiver start a new
        // sync.
        LauncherReceiver receiver = new LauncherReceiver();
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            receiver.onReceive(system, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        // Runs main-looper tasks due within the next three seconds, so work that the receiver
        // posted with a delay has run before runServices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runServices();
        // Only ann's newest call was added: 60 + 30 = 90, and bob stays at 50.
        assertEquals("90", duration("+15551234567"));
        assertEquals("50", duration("5559876543"));
    }

    @Test
    public void databaseFromVersionTwoGetsTheCallTables() {
        // Leaves "LauncherDB" at version 2 holding only AppUsageHistory, so the sync's database
        // helper must add the call tables on opening it.
        java.io.File file = Device.app().getDatabasePath("LauncherDB");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table AppUsageHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name text)");
        old.setVersion(2);
        old.close();
        addPhone("ann", "555-123-4567");
        addCall("ann", "5551234567", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 40);
        AppUsageUtils.syncCallLog(Device.app());
        assertEquals("40", duration("5551234567"));
    }

    @Test
    public void syncReadsWholeLogFirstThenOnlyTheNewestCall() {
        PrefsHelper prefs = new PrefsHelper();
        // With a current place set, each call's seconds are also added to that place's column,
        // here "home".
        prefs.putStringPref(Device.app(), "PREF_CURRENT_PALCE_NAME", "home");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        // Calls at 10, 11 and 12 o'clock today land in the hr10, hr11 and hr12 columns.
        long ten = day.getTimeInMillis();
        addPhone("ann", "+1 555-123-4567");
        addCall("ann", "+15551234567", CallLog.Calls.INCOMING_TYPE, ten, 100);
        addCall("ann", "5551234567", CallLog.Calls.OUTGOING_TYPE, ten + HOUR, 40);
        addCall("ann", "5551234567", CallLog.Calls.MISSED_TYPE, ten + 2 * HOUR, 0);
        // A call with no cached name is expected to leave no CallInfo row.
        addCall(null, "5550000009", CallLog.Calls.OUTGOING_TYPE, ten, 100);

        AppUsageUtils.syncCallLog(Device.app());
        // Trace: "+15551234567" and "5551234567" share the row for 5551234567; the incoming
        // 100-second call counts 60 in hr10, the outgoing 40 counts in hr11, the missed call adds
        // 0, so the total and home are both 100.
        assertArrayEquals(new String[]{"100", "60", "40", "100"},
                row("5551234567", "total_call_duration", "hr10", "hr11", "home"));
        assertNull(duration("5550000009"));
        // The synced row also points to the contact's entry under the Contacts content URI.
        assertTrue(row("5551234567", "caller_img_uri")[0].startsWith(ContactsContract.Contacts.CONTENT_URI + "/"));

        // After the first full read, a sync takes only the newest call: bob's at ten + 4h is
        // stored, and ann's earlier 30-second call at ten + 3h is not, so she stays at 100.
        addCall("bob", "5559876543", CallLog.Calls.OUTGOING_TYPE, ten + 4 * HOUR, 20);
        addCall("ann", "5551234567", CallLog.Calls.OUTGOING_TYPE, ten + 3 * HOUR, 30);
        AppUsageUtils.syncCallLog(Device.app());
        assertEquals("100", duration("5551234567"));
        assertEquals("20", duration("5559876543"));
    }

    @Test
    public void recentContactsPutCustomFirstNeverHiddenAndStopAtSix() {
        PrefsHelper prefs = new PrefsHelper();
        // Both status prefs on so the custom and hidden lists take part; place "work" selects the
        // work column.
        prefs.putBooleanPref(Device.app(), "PREF_CUSTOM_CONATCT_STATUS", true);
        prefs.putBooleanPref(Device.app(), "PREF_HIDDEN_CONATCT_STATUS", true);
        prefs.putStringPref(Device.app(), "PREF_CURRENT_PALCE_NAME", "work");
        addPhone("cat", "(555) 000-0100");
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        // "gone" is a custom number that no contact has; the ranking is expected to delete it from
        // customCallInfo.
        db.execSQL("INSERT INTO customCallInfo (caller_no, caller_name) VALUES ('(555) 000-0100', 'cat'), ('555-000-0199', 'gone')");
        // Written with a country code and brackets, this hidden number still matches 5550000004,
        // whose 999 values must never show.
        db.execSQL("INSERT INTO hiddenCallInfo (caller_no, caller_name) VALUES ('+1 (555) 000-0004', 'dan')");
        String hr = "hr" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long today = ContactsTest.today();
        // number, total, work, this hour
        Object[][] calls = {{"5550000004", 999, 999, 999}, {"5550000001", 1, 50, null}, {"5550000002", 2, 40, null},
                {"5550000003", 3, 30, null}, {"5550000005", 4, null, 20}, {"5550000006", 100, null, null},
                {"5550000007", 90, null, null}, {"5550000008", 80, null, null}};
        // Each row gets today's date, its total, its work value and this hour's value; a null
        // leaves that column empty.
        for (Object[] c : calls) {
            db.execSQL("INSERT INTO CallInfo (caller_no, caller_name, date, total_call_duration, work, " + hr
                    + ") VALUES (?, 'x', ?, ?, ?, ?)", new Object[]{c[0], today, c[1], c[2], c[3]});
        }

        List<?> contacts = AppUsageUtils.getRecentContacts(Device.app(), "date like '" + today + "'");
        String[] numbers = new String[contacts.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = contacts.get(i).toString().split(",")[0];
        }
        // Trace: custom cat first, then 06 (100) and 07 (90) by total, then 01 (50) and 02 (40) by
        // work, then 05 (20) by this hour; 03, 08 and the hidden 04 are left out once six are
        // taken.
        assertArrayEquals(new String[]{"(555) 000-0100", "5550000006", "5550000007", "5550000001", "5550000002",
                "5550000005"}, numbers);
        assertEquals(0, ContactsTest.count("SELECT * FROM customCallInfo WHERE caller_name = 'gone'"));

        // Five custom contacts leave room for one more.
        for (int i = 1; i <= 4; i++) {
            addPhone("c" + i, "555000010" + i);
            db.execSQL("INSERT INTO customCallInfo (caller_no, caller_name) VALUES (?, 'c')", new Object[]{"555000010" + i});
        }
        contacts = AppUsageUtils.getRecentContacts(Device.app(), "date like '" + today + "'");
        assertEquals(6, contacts.size());
        // That last slot goes to 5550000001, the top work contact, rather than to the top total.
        assertTrue(contacts.get(5).toString().startsWith("5550000001,"));
    }

    @Test
    public void hiddenNumbersLeaveRoomForSixContacts() {
        new PrefsHelper().putBooleanPref(Device.app(), "PREF_HIDDEN_CONATCT_STATUS", true);
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        long today = ContactsTest.today();
        // Numbers ...11 to ...18 were called; ...17 to ...22 are hidden, four of them never called.
        for (int n = 11; n <= 18; n++) {
            db.execSQL("INSERT INTO CallInfo (caller_no, caller_name, date, total_call_duration) VALUES (?, 'x', ?, ?)",
                    new Object[]{"55500000" + n, today, 100 - n});
        }
        for (int n = 17; n <= 22; n++) {
            db.execSQL("INSERT INTO hiddenCallInfo (caller_no, caller_name) VALUES (?, 'x')", new Object[]{"55500000" + n});
        }
        // ...17 and ...18 are hidden, and the four hidden numbers that were never called must not
        // use up slots, so ...11 to ...16 fill all six.
        List<?> contacts = AppUsageUtils.getRecentContacts(Device.app(), "date like '" + today + "'");
        assertEquals(6, contacts.size());
        assertTrue(contacts.get(5).toString().startsWith("5550000016,"));
    }

    @Test
    public void hidingTheOnlyContactTakesTheContactRowDown() {
        PrefsHelper prefs = new PrefsHelper();
        // The contact row pref makes showAppsNotification also post notification 1235 once there
        // are contacts.
        prefs.putBooleanPref(Device.app(), "PREF_CONTACT_ROW_CHECKED", true);
        addPhone("ann", "555-123-4567");
        addCall("ann", "5551234567", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 40);
        AppUsageUtils.syncCallLog(Device.app());
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppUsageUtils.showAppsNotification(Device.app(), true);
        assertNotNull(shadowOf(nm).getNotification(1235));

        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        // Stored with dashes, this still matches the synced 5551234567, so with the hidden flag on
        // no contact is left and notification 1235 is removed.
        db.execSQL("INSERT INTO hiddenCallInfo (caller_no, caller_name) VALUES ('555-123-4567', 'ann')");
        prefs.putBooleanPref(Device.app(), "PREF_HIDDEN_CONATCT_STATUS", true);
        AppUsageUtils.showAppsNotification(Device.app(), true);
        assertNull(shadowOf(nm).getNotification(1235));
    }
}
