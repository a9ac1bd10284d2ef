/*
 * Tests the hidden-contact and custom-contact screens and holds helpers that ContactRowTest
 * shares. Each test opens a screen from its MainActivity row, plays the system contact picker
 * returning a Phone URI, and then checks the app's tables, the list adapter and the status pref. A
 * long press confirmed in the dialog removes the entry again. registerContacts must run before any
 * call-log or contacts access, since it sets up the provider, the permissions and inline
 * AsyncTasks that the screens rely on.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.device.ContactsProviderStandIn;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Hidden contacts and custom contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    static void registerContacts() {
        ProviderInfo info = new ProviderInfo();
        // One provider serves both authorities, joined with ";", so contacts queries and call-log
        // queries reach the same data.
        info.authority = ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY;
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(info);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        // AsyncTasks run inline on the calling thread, so their results are in place as soon as
        // the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Returns the inserted row's URI, which pick hands back as the picker result.
     */
    static Uri addPhone(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        return Device.app().getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    /**
     * Counts the rows any query returns against the app's database, closing the cursor and
     * database afterwards.
     */
    static int count(String sql, String... args) {
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Today's key in the app's date columns. */
    static long today() {
        try {
            // Formats now and parses it back, which drops whatever the date format does not hold,
            // giving the same long value the app stores for today.
            return MyApplication.dateFormat.parse(MyApplication.dateFormat.format(new java.util.Date())).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        registerContacts();
    }

    /**
     * Taps a row on MainActivity, asserts which screen it starts, then builds that screen from the
     * same intent so any extras reach it.
     */
    private static <T extends Activity> T openFromMainScreen(int row, Class<T> screenClass) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idle();
        return screen;
    }

    private static void pick(Activity screen, Uri phone) {
        // The plus menu item must start ACTION_PICK on Phone.CONTENT_URI; receiveResult then
        // returns the chosen phone as if the user had picked it.
        shadowOf(screen).clickMenuItem(R.id.action_plus);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_URI, picker.getData());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(phone));
        idle();
    }

    @Test
    public void hiddenContactIsPickedListedAndRemoved() {
        Uri ann = addPhone("ann", "+1 555-123-4567");
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        // ann is already custom; hiding her must take her off the custom list, so a number is on
        // at most one list.
        db.execSQL("INSERT INTO customCallInfo (caller_no, caller_name) VALUES ('+15551234567', 'ann')");

        Activity screen = openFromMainScreen(R.id.rl_hide_contact, HiddenContactActivity.class);
        pick(screen, ann);

        // The number is stored as "+15551234567", without the spaces and dashes of the contact's
        // form.
        assertEquals(1, count("SELECT * FROM hiddenCallInfo WHERE caller_no = ?", "+15551234567"));
        assertEquals(0, count("SELECT * FROM customCallInfo"));
        ListView list = screen.findViewById(R.id.lv_hidden_contact_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann", ((TextView) row.findViewById(R.id.txt_contact_name)).getText().toString());
        assertEquals("A", ((TextView) row.findViewById(R.id.txt_first_name)).getText().toString());
        assertTrue(new PrefsHelper().getBooleanPref(screen, "PREF_HIDDEN_CONATCT_STATUS", false));

        // The long press asks for confirmation; confirming deletes the entry, shows the empty
        // message and clears the status pref.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("SELECT * FROM hiddenCallInfo"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_hidden_contact_msg).getVisibility());
        assertFalse(new PrefsHelper().getBooleanPref(screen, "PREF_HIDDEN_CONATCT_STATUS", true));
    }

    @Test
    public void customContactIsPickedListedAndRemoved() {
        Uri bob = addPhone("bob", "555-987-6543");
        SQLiteDatabase db = new UsageDatabaseHelper(Device.app()).getWritableDatabase();
        // bob is already hidden; adding him as custom must take him off the hidden list.
        db.execSQL("INSERT INTO hiddenCallInfo (caller_no, caller_name) VALUES ('5559876543', 'bob')");

        Activity screen = openFromMainScreen(R.id.rl_custom_contacts, CustomContactActivity.class);
        pick(screen, bob);
        // The same number written another way is not added twice.
        pick(screen, addPhone("bob", "(555) 987 6543"));

        assertEquals(1, count("SELECT * FROM customCallInfo"));
        // Stored without the dashes.
        assertEquals(1, count("SELECT * FROM customCallInfo WHERE caller_no = ?", "5559876543"));
        assertEquals(0, count("SELECT * FROM hiddenCallInfo"));
        ListView list = screen.findViewById(R.id.lv_custom_contact_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) row.findViewById(R.id.txt_contact_name)).getText().toString());
        assertTrue(new PrefsHelper().getBooleanPref(screen, "PREF_CUSTOM_CONATCT_STATUS", false));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("SELECT * FROM customCallInfo"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_custom_contact_msg).getVisibility());
    }
}
