/*
 * Stand-in for a device's contacts provider (ContactsContract.AUTHORITY) and call-log provider
 * (CallLog.AUTHORITY), which Robolectric does not have. Tests and runs register one instance for
 * both authorities. It keeps its rows in an in-memory SQLite database; rows come in through
 * insert:
 * - Phone.CONTENT_URI (NUMBER, DISPLAY_NAME, optional CONTACT_ID): phones to pick; the picker's
 *   result is such a row's Uri, data/phones/<id>.
 * - PhoneLookup.CONTENT_FILTER_URI/<number>: the contacts whose phone matches the number the way
 *   a device compares numbers (PhoneNumberUtils.compare), with _ID, DISPLAY_NAME and NUMBER.
 * - CallLog.Calls.CONTENT_URI (NUMBER, TYPE, DATE, DURATION, CACHED_NAME), sorted by the caller's
 *   sort order.
 * Contacts have no photos: opening one fails as on a device, so the app draws initials.
 */
package com.vallerio.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int PHONES = 1;
    private static final int PHONE_ID = 2;
    private static final int LOOKUP = 3;
    private static final int CALLS = 4;
    private static final int CALL_ID = 5;

    private static final String[] LOOKUP_COLUMNS =
            {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Phone.CONTENT_FILTER_URI and the Contacts and RawContacts paths of the real provider are
        // not registered, so a query on them throws IllegalArgumentException from table().
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
        matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        matcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
        matcher.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
        // No name: the database lives in memory, one per provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist, so a projection naming another column the real phone
                // rows have, such as Phone.LABEL, makes SQLite throw.
                db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, "
                        + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
                // Only these columns exist, so a projection naming another call-log column the
                // real provider has, such as Calls.NEW, makes SQLite throw.
                db.execSQL("CREATE TABLE calls (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.TYPE + " INTEGER, "
                        + CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
                        + CallLog.Calls.CACHED_NAME + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(int match, Uri uri) {
        switch (match) {
            case PHONES:
            case PHONE_ID:
                return "phones";
            case CALLS:
            case CALL_ID:
                return "calls";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Adds "_id = <row id>" to the selection of a row's Uri. */
    private static String select(int match, Uri uri, String selection) {
        if (match != PHONE_ID && match != CALL_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = matcher.match(uri);
        if (match == LOOKUP) {
            return lookup(uri.getLastPathSegment(), projection);
        }
        Cursor cursor = helper.getReadableDatabase().query(table(match, uri), projection,
                select(match, uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** One row per contact that has a phone matching number. */
    private Cursor lookup(String number, String[] projection) {
        String[] columns = projection != null ? projection : LOOKUP_COLUMNS;
        MatrixCursor result = new MatrixCursor(columns);
        Set<Long> seen = new HashSet<>();
        Cursor phones = helper.getReadableDatabase().query("phones",
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, null, null, Phone._ID);
        try {
            while (phones.moveToNext()) {
                long contactId = phones.getLong(0);
                if (!PhoneNumberUtils.compare(number, phones.getString(2)) || !seen.add(contactId)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (PhoneLookup._ID.equals(columns[i])) {
                        row[i] = contactId;
                    } else if (PhoneLookup.DISPLAY_NAME.equals(columns[i])) {
                        row[i] = phones.getString(1);
                    } else if (PhoneLookup.NUMBER.equals(columns[i])) {
                        row[i] = phones.getString(2);
                    } else {
                        // Columns the real PhoneLookup offers, such as PhoneLookup.LOOKUP_KEY,
                        // throw here instead.
                        throw new IllegalArgumentException("Unknown column " + columns[i]);
                    }
                }
                result.addRow(row);
            }
        } finally {
            phones.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != PHONES && match != CALLS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(table(match, uri), null, values);
        if (match == PHONES && !values.containsKey(Phone.CONTACT_ID)) {
            // A phone given without a contact is a contact of its own.
            ContentValues contact = new ContentValues();
            contact.put(Phone.CONTACT_ID, id);
            db.update("phones", contact, "_id = " + id, null);
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        int count = helper.getWritableDatabase().update(table(match, uri), values,
                select(match, uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        int count = helper.getWritableDatabase().delete(table(match, uri),
                select(match, uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case PHONES:
                return Phone.CONTENT_TYPE;
            case PHONE_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case LOOKUP:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CALLS:
                return CallLog.Calls.CONTENT_TYPE;
            case CALL_ID:
                return CallLog.Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /** No contact has a photo. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No photo at " + uri);
    }
}
