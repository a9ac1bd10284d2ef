package com.vallerio.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.launchify.MainActivity;
import com.vallerio.launchify.MyApplication;
import com.vallerio.launchify.R;
import com.vallerio.launchify.receiver.NotificationBroadcastReciver;
import com.vallerio.launchify.receiver.NotificationReceiverIntent;
import com.google.android.gms.location.DetectedActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class holds no fields, so any state kept between calls lives in
 * preferences or the database.
 */
public class AppUsageUtils {

    /**
     * Returns the digits after the first '.', reading no further than the eighth character of the
     * string. Example: "12.30" takes the substring from 3 to 5, giving 30; "1234.5678910" has
     * length 12 and diff 4, so the substring runs from 5 to 8 and gives 567. With no dot indexOf
     * returns -1, so parsing starts at 0 and "45" gives 45; a non-numeric result throws
     * NumberFormatException to the caller.
     */
    public static int parseAfterDot(String time) {
        int minute;
        if (time.length() > 8) {
            int diff = time.length() - 8;
            minute = Integer.parseInt(time.substring(time.indexOf(".") + 1, time.length() - diff));
        } else
            minute = Integer.parseInt(time.substring(time.indexOf(".") + 1, time.length()));

        return minute;
    }

    /**
     * Returns the bitmap already held by a BitmapDrawable; any other drawable is rendered once
     * into a new ARGB_8888 bitmap of its intrinsic size. Drawables without an intrinsic size
     * report -1, and Bitmap.createBitmap throws for sizes below 1, so such drawables cannot be
     * passed here.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas before draw(); a drawable's default bounds are empty,
        // and without this nothing would be painted.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Maps a DetectedActivity type constant to its localized label; values outside the listed
     * constants fall to the default branch.
     */
    public static String getActivityLabel(Context ctx, int type) {
        String label;
        Resources resources = ctx.getResources();

        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                label = resources.getString(R.string.in_vehicle);
                break;
            case DetectedActivity.ON_BICYCLE:
                label = resources.getString(R.string.on_bicycle);
                break;
            case DetectedActivity.ON_FOOT:
                label = resources.getString(R.string.on_foot);
                break;
            case DetectedActivity.STILL:
                label = resources.getString(R.string.still);
                break;
            case DetectedActivity.UNKNOWN:
                label = resources.getString(R.string.unknown);
                break;
            case DetectedActivity.TILTING:
                label = resources.getString(R.string.tilting);
                break;
            case DetectedActivity.WALKING:
                label = resources.getString(R.string.walking);
                break;
            case DetectedActivity.RUNNING:
                label = resources.getString(R.string.running);
                break;
            default:
                // The default string is formatted with the raw type number, so an unexpected value
                // still shows which code arrived.
                label = resources.getString(R.string.unidentifiable_activity, type);
                break;
        }
        return label;
    }

    /**
     * Builds the package list for the app notification rows in tier order: status 2 packages, then
     * packages ranked by driving or current-place minutes, then by the current hour's column, then
     * by total minutes, and finally launchable installed apps. Status 1 packages are kept out of
     * every tier, and the filtered tiers read only status 0 rows. filter is spliced after "AND" as
     * raw SQL, so it must be a complete condition such as showAppsNotification builds; an empty or
     * broken one makes the first filtered query throw, and the installed-app fallback fills the
     * list.
     */
    public static List getMostUsedApps(Context context, String filter) {
        List packageList = new ArrayList();
        List exclusionList = new ArrayList();
        String placeName;
        int limit, count;
        int hr, hourTierCap;

        PrefsHelper prefsHelper = new PrefsHelper();
        // With the second row enabled the list may grow to 12 and each SQL LIMIT rises from 10 to
        // 20. count exceeds limit, which leaves spare candidates when rows are skipped as
        // duplicates or exclusions.
        if (prefsHelper.getBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false)) {
            limit = 12;
            count = 20;
            hourTierCap = 5;
        } else {
            limit = 6;
            count = 10;
            hourTierCap = 4;
        }

        Calendar calendar = Calendar.getInstance();
        // The first call stores the current time as a start mark, and isAfter becomes true only
        // once more than 86,400 seconds have passed since then. Until then the driving, place and
        // hour tiers are skipped. Example: a mark at 09:00 and a call at 08:00 the next day give
        // 82,800 seconds, so false; at 09:01 it is true.
        if (prefsHelper.getLongPref(context, "PREF_24_hr", 0) == 0) {
            prefsHelper.putLongPref(context, "PREF_24_hr", calendar.getTimeInMillis());
        }
        long setTime = prefsHelper.getLongPref(context, "PREF_24_hr", calendar.getTimeInMillis());
        long currTime = calendar.getTimeInMillis();
        long diff = (currTime - setTime) / 1000;
        boolean isAfter = diff > 24 * 60 * 60;

        // HOUR_OF_DAY runs 0 to 23, so hrName is one of hr0 to hr23, for example hr14 at 14:30,
        // and names a column in the hour tier.
        hr = calendar.get(Calendar.HOUR_OF_DAY);
        // An empty place name means no place is known, and the place tier is then skipped.
        placeName = prefsHelper.getStringPref(context, "PREF_CURRENT_PALCE_NAME", "");
        String hrName = "hr" + hr;

        logDebug("filter", filter);
        try {
            logDebug("palce name", placeName);
            logDebug("hr", hrName);

            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

            // Status 1 rows across all dates form the exclusion list; GROUP BY returns one row per
            // package, so each excluded name is added once.
            Cursor dataCursor = mDb.rawQuery("SELECT * FROM AppUsageHistory WHERE status=1 GROUP BY package_name", null);
            Integer exclusionColumnIndex = dataCursor.getColumnIndex("package_name");

            if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                do {
                    exclusionList.add(dataCursor.getString(exclusionColumnIndex));
                } while (dataCursor.moveToNext());

            }
            dataCursor.close();

            //-------------------------------Top list of apps with status 2----------------------------------
            dataCursor = mDb.rawQuery("SELECT package_name FROM AppUsageHistory WHERE status=2 GROUP BY package_name ORDER BY SUM(minutes) DESC LIMIT " + count, null);
            // The status 2 query ignores filter and ranks those packages by minutes over all
            // stored dates. It does not test limit, so this tier can add up to count packages, and
            // once limit is reached every later tier and the installed-app fallback are skipped.
            if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                do {
                    // Exclusion wins: a package that has both status 1 and status 2 rows is left
                    // out.
                    if (!packageList.contains(dataCursor.getString(0)) && !exclusionList.contains(dataCursor.getString(0))) {
                        packageList.add(dataCursor.getString(0));
                    }
                } while (dataCursor.moveToNext());
            }
            dataCursor.close();

            // Caps the driving or place tier at three new packages beyond those already taken.
            // Example: two pinned packages give tierCap 5, so this tier stops at five entries or
            // at limit, whichever comes first. The == tests work because the list grows by one
            // entry at a time.
            int tierCap = packageList.size() + 3;
            //-------------------------------favorites while driving or at the current place----------------------------------
            if (packageList.size() < limit && isAfter) {
                // Exactly 0 stored under the recognition key selects the driving column; any other
                // value, including the default -1 when the key is absent, falls through to the
                // place column, and with no place name this tier adds nothing.
                if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) == 0) {
                    // Packages are ranked by summed driving minutes within the filter's dates,
                    // reading only status 0 rows.
                    dataCursor = mDb.rawQuery("SELECT package_name,driving FROM AppUsageHistory WHERE  status=0 AND " + filter + " GROUP BY package_name ORDER BY SUM(driving) DESC LIMIT " + count, null);
                    if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                        do {
                            // A package whose returned driving value is null is passed over and
                            // does not count toward the tier cap.
                            if (dataCursor.getString(1) != null) {
                                // The cap is tested before adding, so the loop stops as soon as
                                // the tier is full instead of reading further rows.
                                if (packageList.size() == limit || packageList.size() == tierCap) {
                                    break;
                                }
                                if (!packageList.contains(dataCursor.getString(0)) && !exclusionList.contains(dataCursor.getString(0))) {
                                    packageList.add(dataCursor.getString(0));
                                }
                            }
                        } while (dataCursor.moveToNext());
                    }
                    dataCursor.close();
                } else if (!placeName.equalsIgnoreCase("")) {
                    // placeName is spliced in as a column name, so the stored place must match a
                    // column of AppUsageHistory; otherwise the query throws and the catch below
                    // ends the database tiers with the entries gathered so far.
                    dataCursor = mDb.rawQuery("SELECT package_name, " + placeName + "  FROM AppUsageHistory WHERE  status=0 AND " + filter + " GROUP BY package_name ORDER BY SUM(" + placeName + ") DESC LIMIT " + count, null);
                    if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                        do {
                            if (dataCursor.getString(1) != null) {
                                if (packageList.size() == limit || packageList.size() == tierCap) {
                                    break;
                                }
                                if (!packageList.contains(dataCursor.getString(0)) && !exclusionList.contains(dataCursor.getString(0))) {
                                    packageList.add(dataCursor.getString(0));
                                }
                            }
                        } while (dataCursor.moveToNext());
                    }
                    dataCursor.close();
                }
            }
            // Caps the hour tier at hourTierCap new packages. Example without the second row: five
            // entries and hourTierCap 4 give tierCap 9, so the limit of 6 stops the tier first.
            tierCap = hourTierCap + packageList.size();

            //-------------------------------use the hr column of the current hour to learn hourly favorites----------------------------------
            if (packageList.size() < limit && isAfter) {
                // Same pattern as the place tier, ranked by the summed minutes in the current
                // hour's column, for example SUM(hr14) during the 14:00 hour.
                dataCursor = mDb.rawQuery("SELECT package_name, " + hrName + "  FROM AppUsageHistory WHERE status=0 AND " + filter + " GROUP BY package_name ORDER BY SUM(" + hrName + ") DESC LIMIT " + count, null);

                if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                    do {
                        if (dataCursor.getString(1) != null) {
                            if (packageList.size() == limit || packageList.size() == tierCap) {
                                break;
                            }
                            if (!packageList.contains(dataCursor.getString(0)) && !exclusionList.contains(dataCursor.getString(0))) {
                                packageList.add(dataCursor.getString(0));
                            }
                        }
                    } while (dataCursor.moveToNext());
                }
                dataCursor.close();
            }

            //--------------------------------------use total minutes when place and hour do not fill the list--------------------------------
            if (packageList.size() < limit) {
                // Total minutes within the filter's dates fill whatever room is left; this tier
                // has no null test and no tier cap, only limit.
                dataCursor = mDb.rawQuery("SELECT package_name FROM AppUsageHistory WHERE status=0 AND " + filter + " GROUP BY package_name ORDER BY SUM(minutes) DESC LIMIT " + count, null);
                if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                    do {
                        // Tested before adding, so this tier stops at exactly limit entries.
                        if (packageList.size() == limit) {
                            break;
                        }
                        if (!packageList.contains(dataCursor.getString(0)) && !exclusionList.contains(dataCursor.getString(0))) {
                            Log.d("most App ", dataCursor.getString(0));
                            packageList.add(dataCursor.getString(0));
                        }
                    } while (dataCursor.moveToNext());
                }
                dataCursor.close();
            }

            // Helper and database are both closed before the fallback, which needs no database.
            mDatabaseHelper.close();
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback in PackageManager order, still skipping duplicates and excluded packages, until
        // limit is reached or the installed list runs out.
        if (packageList.size() < limit) {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                try {
                    // A non-null launch intent keeps only apps that have a launcher entry, leaving
                    // out installed packages without one.
                    if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        if (packageList.size() != limit) {
                            if (!packageList.contains(packageInfo.packageName) && !exclusionList.contains(packageInfo.packageName)) {
                                packageList.add(packageInfo.packageName);
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return packageList;
    }

    /**
     * Shows a two-button prompt whose positive button runs UsageAccessClickListener with the
     * activity and a new PrefsHelper; cancel only dismisses.
     */
    public static void showUsageAccessDialog(Activity activity) {

        final PrefsHelper prefsHelper = new PrefsHelper();

        AlertDialog.Builder usageAccessDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        usageAccessDialog.setMessage(activity.getString(R.string.dialog_usage_access));
        usageAccessDialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
        usageAccessDialog.setPositiveButton(activity.getString(R.string.btn_ok), new UsageAccessClickListener(activity, prefsHelper));

        usageAccessDialog.show();
    }

    /**
     * Detects a change of calendar day by comparing a stored day string with today's; on a new day
     * it stores today and clears the current place name, so place-based ranking waits until a
     * place is stored again. The first call seeds the stored value over the "0" default, so it
     * never reports a change.
     */
    public static void checkDateChanged(Context context) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            PrefsHelper prefsHelper = new PrefsHelper();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Day and month are not zero-padded; parsing with dd/MM/yyyy still accepts one-digit
            // fields, and comparing parsed Dates rather than strings treats padded and unpadded
            // forms of the same day as equal.
            String date = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            if (prefsHelper.getStringPref(context, "PREF_PREVIOUS_DATE", "0").equals("0")) {
                prefsHelper.putStringPref(context, "PREF_PREVIOUS_DATE", date);
            }

            String storedTime = prefsHelper.getStringPref(context, "PREF_PREVIOUS_DATE", date);
            String currTime = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            Date date1 = sdf.parse(storedTime);
            Date date2 = sdf.parse(currTime);
            if (date1.compareTo(date2) != 0) {
                // a new day: store it and forget the current place
                prefsHelper.putStringPref(context, "PREF_PREVIOUS_DATE", date);
                prefsHelper.putStringPref(context, "PREF_CURRENT_PALCE_NAME", "");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of tableName whose caller_no equals number exactly; getRecentContacts uses
     * it to drop custom entries that no longer resolve to a contact. Errors are printed and
     * otherwise ignored.
     */
    private static void deleteCallInfo(Context context, String tableName, String number) {

        try {
            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

            mDb.delete(tableName, "caller_no" + "=?", new String[]{number});

            mDatabaseHelper.close();
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the app and contact rows with a single notification 123 for the lock screen.
     * intentType is "apps" or "contact", case-insensitive; any other value shows an empty message.
     * For "contact", data must be "number,name,contactUri" with a non-empty name.
     */
    public static void showLockScreenNotification(Context context, String intentType, String data,
                                                  int defaultImage) {
        // Nothing is shown when notifications are switched off; the switch defaults to on.
        PrefsHelper prefsHelper = new PrefsHelper();
        if (prefsHelper.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION", true)) {
            PackageManager pm = context.getPackageManager();
            // This layout variant gets no per-icon click handlers; the whole notification carries
            // one content intent instead.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout
                    .custom_notification_remote_view_without_click);
            NotificationCompat.Builder mBuilder = new NotificationCompat
                    .Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_notification_icon);
            mBuilder.setContent(remoteView);

            //--------------------lock screen apps and contact notification--------------------

            Bundle itemData = new Bundle();
            final Intent clickInt = new Intent(context, NotificationReceiverIntent.class);
            String notMsg = "";
            if (intentType.equalsIgnoreCase("apps")) {
                // For "apps" the icon comes from the PREF_NOTIFICATION_PAKAGE_NAME preference and
                // data is not read. An empty preference or an uninstalled package leaves the image
                // view with whatever image the layout declares, while the message is still set.
                String launchPackage = prefsHelper.getStringPref(context, "PREF_NOTIFICATION_PAKAGE_NAME", "");
                if (!launchPackage.equalsIgnoreCase("")) {
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(launchPackage, 0);
                        if (ai != null) {
                            Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                            remoteView.setImageViewBitmap(R.id.img_app_without_click, bitmap);
                        }
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                notMsg = context.getResources().getString(R.string.touch_twice_to_open);
            } else if (intentType.equalsIgnoreCase("contact")) {
                // Fields are positional: vals[0] number, vals[1] name, vals[2] the contact URI
                // string that loadContactPhoto opens; fewer than three fields throw
                // ArrayIndexOutOfBoundsException.
                String[] vals = data.split(",");
                String number = vals[0];
                String name = vals[1];
                Bitmap bitmap = loadContactPhoto(context, vals[2]);
                // Without a display photo the default image is shown with the name's first
                // character, upper-cased, as an initial.
                if (bitmap == null) {
                    remoteView.setTextViewText(R.id.first_name_contact, String.valueOf(name.charAt(0)).toUpperCase());
                    remoteView.setImageViewResource(R.id.img_app_without_click, defaultImage);
                } else
                    remoteView.setImageViewBitmap(R.id.img_app_without_click, bitmap);

                // Only the contact case adds contact_no to the click extras; the "intent" and
                // EXTRA_ITEM extras below are set for every type.
                itemData.putString("contact_no", number);
                notMsg = context.getResources().getString(R.string.touch_twice_to_call) + " " + name;
            }

            remoteView.setTextViewText(R.id.txt_touch_twice, notMsg);
            itemData.putString("intent", intentType);
            itemData.putString("EXTRA_ITEM", "LOCK_SCREEN");
            clickInt.putExtras(itemData);
            // Request code 5 with FLAG_CANCEL_CURRENT cancels an earlier PendingIntent matching
            // this intent and code, so the tap carries the extras set just above.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_app_icon));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(123);
            notificationManager.cancel(1234);
            notificationManager.cancel(1235);
            notificationManager.notify(123, mBuilder.build());
        }
    }

    /**
     * Adds one usage increment to today's row for a launchable package, or inserts that row. The
     * day key is a format-then-parse round trip through MyApplication.dateFormat, which drops
     * whatever fields that format omits, so calls within the same formatted period yield the same
     * millisecond key, stored and matched as a string.
     */
    private static void updateUsageRecord(Context context, String packageName, String placeName, String hr) {
        PrefsHelper prefsHelper = new PrefsHelper();
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        try {
            date = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(calendar.getTimeInMillis()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        long fullDate = date.getTime();
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            if (packageManager.getLaunchIntentForPackage(ai.packageName) != null) {
                int minutes = 0, placeMinutes = 0, hourMinutes = 0;
                int usageValues[] = loadUsageRow(context, packageName, fullDate, placeName, hr);
                // A positive minutes value means today's row exists. Each counter grows by
                // MyApplication.usageIncrement, call it i: a row with minutes 20 and hr14 5
                // becomes 20+i and 5+i, while status is written back unchanged.
                if (usageValues[0] > 0) {
                    minutes = usageValues[0] + MyApplication.usageIncrement;
                    // If placeName is empty, loadUsageRow read the home column, but that sum is
                    // not written back because the update stores a place column only for a
                    // non-empty name.
                    placeMinutes = usageValues[1] + MyApplication.usageIncrement;
                    hourMinutes = usageValues[2] + MyApplication.usageIncrement;
                    int status = usageValues[3];
                    // The driving count is kept in the array itself and written only under the
                    // recognition check below.
                    usageValues[4] = usageValues[4] + MyApplication.usageIncrement;

                    try {
                        UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
                        SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();

                        values.put("minutes", minutes);
                        if (!placeName.equalsIgnoreCase(""))
                            values.put(placeName, placeMinutes);
                        values.put(hr, hourMinutes);
                        values.put("status", status);
                        // The driving column is written whenever the recognition value is 0 or
                        // more, and left alone while the key is absent and reads as -1.
                        if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) > -1) {
                            values.put("driving", usageValues[4]);
                        }

                        // The update matches the package and the day key as a string, the same
                        // form insertUsageRecord writes.
                        mDb.update("AppUsageHistory", values, "package_name=? AND date=?", new String[]{packageName, "" + fullDate});

                        mDatabaseHelper.close();
                        mDb.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No row for today yet: insert one that starts at a single increment.
                    insertUsageRecord(packageName, MyApplication.usageIncrement, placeName, hr, context);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //=================================Contact Notification=========================================
    private static void showContactNotification(Context context, String filter, boolean badge) {
        // Fills up to six contact slots of one notification, id 1235, from getRecentContacts,
        // where each entry is "number,name,uri". Each slot shows the contact photo or a colored
        // default with an initial, and tapping it sends a broadcast to NotificationReceiverIntent
        // carrying the entry string.
        PrefsHelper prefsHelper = new PrefsHelper();
        boolean isEnableNotification = prefsHelper.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION", true);

        if (isEnableNotification) {
            List<String> contactList = getRecentContacts(context, filter);
            Bitmap bitmap;

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout
                    .custom_contact_notification_view);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_notification_icon);
            mBuilder.setContent(remoteView);


            // Tapping the body outside a slot opens MainActivity; request code 98 keeps this
            // PendingIntent distinct from the app row's, which uses 99.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 98, new Intent
                    (context, MainActivity.class), 0);


            // One Bundle and one Intent serve all six slots; each iteration overwrites EXTRA_ITEM
            // just before creating that slot's PendingIntent.
            Bundle itemData = new Bundle();
            itemData.putString("intent", "contact");
            Intent clickInt = new Intent(context, NotificationReceiverIntent.class);
            int resId = 0;
            // The four arrays are parallel by slot index: layout, image, name text, and the fixed
            // default drawable used when that slot's contact has no photo.
            int[] viewId = {R.id.ly_contact_first, R.id.ly_contact_second, R.id.ly_contact_third,
                    R.id.ly_contact_four, R.id.ly_contact_five, R.id.ly_contact_six};

            int[] imgId = {R.id.img_contact_first, R.id.img_contact_second, R.id.img_contact_third,
                    R.id.img_contact_four, R.id.img_contact_five, R.id.img_contact_six};

            int[] tvId = {R.id.name_contact_first, R.id.name_contact_second, R.id.name_contact_third,
                    R.id.name_contact_four, R.id.name_contact_five, R.id.name_contact_six};

            int[] defaultImage = {R.drawable.red, R.drawable.blue, R.drawable.ser, R.drawable
                    .green, R.drawable.orang, R.drawable.pink};

            // Distinct request codes 13 to 18 keep the six broadcasts from matching one another,
            // since extras do not count when PendingIntents are compared; each slot therefore
            // keeps its own EXTRA_ITEM.
            final int[] clicIntId = {13, 14, 15, 16, 17, 18};

            int clickIndex;
            PendingIntent clickPendingIntent;
            // Only indices 0 to 5 have a case, so further entries get no slot. The cases differ
            // only in the TextView that receives the initial, which has no array here.
            for (int i = 0; i < contactList.size(); i++) {

                switch (i) {
                    case 0:
                        clickIndex = 0;
                        String[] vals = contactList.get(i).split(",");
                        // loadContactPhoto returns null when the contact has no display photo,
                        // which selects the default-image branch.
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_first, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);
                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        // contact_img_id passes the default drawable id chosen so far, which stays
                        // 0 until a photo-less slot has set it.
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                    case 1:
                        clickIndex = 1;
                        vals = contactList.get(i).split(",");
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_second, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);

                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                    case 2:
                        clickIndex = 2;
                        vals = contactList.get(i).split(",");
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_third, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);

                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                    case 3:
                        clickIndex = 3;
                        vals = contactList.get(i).split(",");
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_four, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);

                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                    case 4:
                        clickIndex = 4;
                        vals = contactList.get(i).split(",");
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_five, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);


                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                    case 5:
                        clickIndex = 5;
                        vals = contactList.get(i).split(",");
                        bitmap = loadContactPhoto(context, vals[2]);
                        if (bitmap == null) {
                            resId = defaultImage[clickIndex];
                            remoteView.setImageViewResource(imgId[i], resId);
                            remoteView.setTextViewText(R.id.first_name_contact_six, String
                                    .valueOf(vals[1].charAt(0)).toUpperCase());
                        } else
                            remoteView.setImageViewBitmap(imgId[i], bitmap);

                        remoteView.setViewVisibility(tvId[i], View.VISIBLE);
                        remoteView.setTextViewText(tvId[i], vals[1]);

                        itemData.putString("EXTRA_ITEM", contactList.get(i));
                        itemData.putInt("contact_img_id", resId);
                        clickInt.putExtras(itemData);
                        clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[i], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                        remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                        break;
                }
            }
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap
                    .launcher_app_icon));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setAutoCancel(true);
            if (badge)
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            else
                mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An earlier contact row is cancelled; the row is posted only when at least one
            // contact was found.
            notificationManager.cancel(1235);
            if (contactList.size() > 0) {
                notificationManager.notify(1235, mBuilder.build());
            }
        }
    }

    /**
     * Posts the app icon row as notification 123, a second row of up to six further icons as 1234
     * when that preference is on, and then the contact row when it is enabled. Both app rows and
     * the contact query share one SQL filter over the last seven day keys.
     */
    public static void showAppsNotification(Context context, boolean badge) {
        PrefsHelper prefsHelper = new PrefsHelper();
        boolean isEnableNotification = prefsHelper.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION", true);
        long dateTime;

        if (isEnableNotification) {
            String newFilter = "";
            try {
                // filter on the last seven days
                Calendar cal = Calendar.getInstance();
                // The calendar first steps one day forward so the loop's first subtraction lands
                // on today; i runs 0 to 6, covering today and the six days before. Each day
                // becomes its key through the same format-and-parse round trip used when rows are
                // written, giving date like 'K0' or date like 'K1' ... or date like 'K6', closed
                // by the final quote below.
                cal.add(Calendar.DAY_OF_YEAR, 1);

                for (int i = 0; i <= 6; i++) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    dateTime = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(cal.getTime())).getTime();
                    if (i == 0)
                        newFilter += "date like '" + dateTime;
                    else
                        newFilter += "' or date like '" + dateTime;
                }
                newFilter += "'";

            } catch (ParseException e) {
                e.printStackTrace();
            }
            List<String> pacakgeList = getMostUsedApps(context, newFilter);
            PackageManager pm = context.getPackageManager();
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout
                    .custom_notification_remote_view);
            // Two views from the same layout: remoteView takes packages 0 to 5 and remoteViewTop
            // takes packages 6 to 11.
            RemoteViews remoteViewTop = new RemoteViews(context.getPackageName(), R.layout
                    .custom_notification_remote_view);

            NotificationCompat.Builder mBuilder = new NotificationCompat
                    .Builder(context);
            NotificationCompat.Builder mBuilderTop = new NotificationCompat
                    .Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_notification_icon);
            mBuilder.setContent(remoteView);

            mBuilderTop.setSmallIcon(android.R.color.transparent);
            mBuilderTop.setContent(remoteViewTop);

            // Tapping the body of either app row opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 99, new Intent
                    (context, MainActivity.class), 0);


            Bundle itemData = new Bundle();
            itemData.putString("intent", "apps");
            Intent clickInt = new Intent(context, NotificationReceiverIntent.class);

            //viewId -> ids of the app icons
            int[] viewId = {R.id.img_app_first, R.id.img_app_second, R.id.img_app_third, R.id
                    .img_app_four, R.id.img_app_five, R.id.img_app_six};
            int[] topViewId = {R.id.img_app_first, R.id.img_app_second, R.id.img_app_third, R.id
                    .img_app_four, R.id.img_app_five, R.id.img_app_six};
            //clicIntId -> request codes of the click pending intents
            final int[] clicIntId = {0, 1, 2, 3, 4, 5};
            // Request codes 6 to 11 keep the second row's six broadcasts distinct from the first
            // row's 0 to 5.
            final int[] toClicIntId = {6, 7, 8, 9, 10, 11};

            int clickIndex = 0;
            PendingIntent clickPendingIntent;
            // Cases 0 to 5 fill remoteView at slot i; cases 6 to 11 fill remoteViewTop at slot i
            // minus 6. Example: i 8 sets clickIndex 2, so the icon goes to topViewId[2] and the
            // broadcast uses toClicIntId[2], which is 8. A package that cannot be found leaves its
            // slot with the layout's image and no click, and entries past 11 are ignored.
            for (int i = 0; i < pacakgeList.size(); i++) {

                switch (i) {
                    case 0:
                        clickIndex = 0;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        clickIndex = 1;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        clickIndex = 2;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        clickIndex = 3;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        clickIndex = 4;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        clickIndex = 5;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteView.setImageViewBitmap(viewId[i], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, clicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteView.setOnClickPendingIntent(viewId[i], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            break;
                        }
                        break;

                    case 6:
                        clickIndex = 0;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 7:
                        clickIndex = 1;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        clickIndex = 2;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        clickIndex = 3;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        clickIndex = 4;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        clickIndex = 5;
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pacakgeList.get(i), 0);
                            if (ai != null) {
                                Bitmap bitmap = drawableToBitmap(ai.loadIcon(pm));
                                remoteViewTop.setImageViewBitmap(topViewId[clickIndex], bitmap);
                                itemData.putString("EXTRA_ITEM", pacakgeList.get(i));
                                clickInt.putExtras(itemData);
                                clickPendingIntent = PendingIntent.getBroadcast(context, toClicIntId[clickIndex], clickInt, PendingIntent.FLAG_CANCEL_CURRENT);
                                remoteViewTop.setOnClickPendingIntent(topViewId[clickIndex], clickPendingIntent);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            mBuilder.setContentIntent(pendingIntent);
            mBuilderTop.setContentIntent(pendingIntent);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap
                    .launcher_app_icon));
            mBuilderTop.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap
                    .launcher_app_icon));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setAutoCancel(true);

            mBuilderTop.setContentTitle(context.getString(R.string.app_name));
            mBuilderTop.setAutoCancel(true);

            if (badge) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                mBuilderTop.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                mBuilderTop.setPriority(NotificationCompat.PRIORITY_MIN);
            }

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Nothing is posted for an empty list. The second row is posted whenever its
            // preference is on, even when fewer than seven packages leave some of its slots
            // unfilled.
            if (pacakgeList.size() > 0) {
                notificationManager.cancel(123);
                notificationManager.notify(123, mBuilder.build());
                if (prefsHelper.getBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false)) {
                    notificationManager.cancel(1234);
                    notificationManager.notify(1234, mBuilderTop.build());
                }
            }

            // The contact row does not depend on the app list and reuses the same date filter
            // against CallInfo, whose date column holds the same kind of day key.
            if (prefsHelper.getBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false)) {
                showContactNotification(context, newFilter, badge);
            }
        }
    }

    /**
     * Inserts today's row for a package. minutes starts at defaultVal, while the hour, place and
     * driving columns start at MyApplication.usageIncrement, and driving is set only when the
     * recognition key exists.
     */
    private static void insertUsageRecord(String packageName, int defaultVal, String placeName, String hr, Context
            context) {
        PrefsHelper prefsHelper = new PrefsHelper();
        try {
            Date date = null;
            Calendar calendar = Calendar.getInstance();
            try {
                date = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(calendar.getTimeInMillis()));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            long fullDate = date.getTime();
            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("package_name", packageName);
            values.put("minutes", defaultVal);
            values.put("date", "" + fullDate);
            // Status is copied from the package's existing rows, so a status 1 or status 2 package
            // keeps it in each new day's row; a package seen for the first time gets 0.
            values.put("status", getUsageStatus(context, packageName));

            if (!placeName.equalsIgnoreCase(""))
                values.put(placeName, MyApplication.usageIncrement);
            values.put(hr, MyApplication.usageIncrement);
            if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) > -1) {
                values.put("driving", MyApplication.usageIncrement);
            }

            mDb.insert("AppUsageHistory", null, values);

            mDatabaseHelper.close();
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes at error level, and only while MyApplication.isDebug is set.
     */
    public static void logDebug(String tag, String message) {
        if (MyApplication.isDebug) {
            Log.e(tag, message);
        }
    }

    /**
     * True from API 23 onward, since LOLLIPOP_MR1 is 22; getRecentContacts uses it before checking
     * runtime permissions.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Reads today's counters for a package as [minutes, place, hour, status, driving], all 0 when
     * no row matches. An empty place name reads the home column instead. If several rows match,
     * the last one's values win.
     */
    private static int[] loadUsageRow(Context context,String packageName,
                                      long date,String placeName,String hr){

        int usageValues[] = {0,0,0,0,0};
        if(placeName.equalsIgnoreCase("")){
            placeName = "home";
        }
        Log.e("Place name",placeName);
        try {
            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

            String usageQuery = "SELECT minutes,"+
                    placeName +","+hr+
                    ",status,driving FROM AppUsageHistory WHERE package_name=? AND date=?";
            Cursor dataCursor = mDb.rawQuery(usageQuery,new String[]{packageName, "" + date});
            int minutesIndex = dataCursor.getColumnIndex("minutes");
            // The place column index is looked up in lower case.
            int placeIndex = dataCursor.getColumnIndex(placeName.toLowerCase(Locale.ENGLISH));
            int hourIndex = dataCursor.getColumnIndex(hr);
            int statusIndex = dataCursor.getColumnIndex("status");
            int drivingIndex = dataCursor.getColumnIndex("driving");
            if (dataCursor.getCount() > 0  && dataCursor.moveToFirst()) {
                do{
                    // minutes and status are parsed without a null test, so a null in either
                    // throws NumberFormatException; the catch below then returns the counters read
                    // so far, and a minutes slot still at 0 makes updateUsageRecord insert instead
                    // of update.
                    usageValues[0] = Integer.parseInt(dataCursor.getString(minutesIndex));
                    if(dataCursor.getString(placeIndex) != null)
                        usageValues[1] = Integer.parseInt(dataCursor.getString(placeIndex));

                    if(dataCursor.getString(hourIndex) != null)
                        usageValues[2] = Integer.parseInt(dataCursor.getString(hourIndex));

                    usageValues[3] = Integer.parseInt(dataCursor.getString(statusIndex));

                    if(dataCursor.getString(drivingIndex) != null)
                        usageValues[4] = Integer.parseInt(dataCursor.getString(drivingIndex));

                }while (dataCursor.moveToNext());
            }
            dataCursor.close();

            mDatabaseHelper.close();
            mDb.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return usageValues;
    }


    /**
     * Reads a caller's counters for one day as [duration, hour, place, driving], with the duration
     * column chosen by the caller; a missing row or null column leaves 0. An empty place name
     * reads the home column.
     */
    private static int[] loadCallUsage(Context context,String phoneNumber,
                                       String durationColumn,long date,String hr,String placeName){

        int usageValues[] = {0,0,0,0};
        if(placeName.equalsIgnoreCase("")){
            placeName = "home";
        }
        try {
            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

            String usageQuery = "SELECT "+ durationColumn +","+ hr +","+placeName+
                    ",driving FROM CallInfo WHERE caller_no like ? AND date=?";
            // The number is matched as a suffix through LIKE with a leading %, so a stored
            // "+15550001111" matches the ten-digit key "5550001111".
            Cursor dataCursor = mDb.rawQuery(usageQuery,new String[]{"%" + phoneNumber, "" + date});
            if (dataCursor.getCount() > 0  && dataCursor.moveToFirst()) {
                do{
                    if (dataCursor.getString(0) !=null)
                        usageValues[0] = Integer.parseInt(dataCursor.getString(0));

                    if (dataCursor.getString(1) != null)
                        usageValues[1] = Integer.parseInt(dataCursor.getString(1));

                    if (dataCursor.getString(2) != null)
                        usageValues[2] = Integer.parseInt(dataCursor.getString(2));

                    if(dataCursor.getString(3) != null)
                        usageValues[3] = Integer.parseInt(dataCursor.getString(3));

                }while (dataCursor.moveToNext());
            }
            dataCursor.close();

            mDatabaseHelper.close();
            mDb.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return usageValues;
    }


    /**
     * Keeps only digits and, beyond ten, the last ten. Example: "+1 (555) 000-1111" becomes
     * "15550001111", eleven digits, and then "5550001111". Numbers passed through it compare equal
     * when they share their last ten digits.
     */
    private static String normalizeNumber(String input){

        String normalize = input.replaceAll("\\D+", "");
        if(normalize.length() > 10)
            normalize = normalize.substring(normalize.length() - 10, normalize.length());

        return normalize;
    }


    //-------------------------------Contact Notification functions----------------------------------
    //Gets the contacts for the notification row, using the given date filter
    public static List getRecentContacts(Context context,String filter){
        // Returns at most six "number,name,uri" entries in this order: custom numbers, the
        // total-duration tier, the driving or place tier, then the hour tier, because the last two
        // are collected in side lists and appended at the end. blackList holds normalized numbers,
        // so a number already taken, or hidden, is skipped by every later tier. filter is spliced
        // into the SQL as in getMostUsedApps.
        List contactList = new ArrayList();
        List drivingOrPlaceList = new ArrayList();//contacts rated by driving or place
        String placeName,hrName;
        List hrList = new ArrayList();//contacts rated by hour
        List blackList = new ArrayList();//numbers already taken or hidden
        PrefsHelper prefsHelper = new PrefsHelper();
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        int hr = calendar.get(Calendar.HOUR_OF_DAY);
        hrName= "hr"+hr;
        placeName = prefsHelper.getStringPref(context,"PREF_CURRENT_PALCE_NAME","");

        // On API 23 and later, a missing contacts or phone-state permission turns the contact row
        // preference off and returns an empty list, so showContactNotification cancels 1235 and
        // posts nothing.
        if (isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            prefsHelper.putBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false);
        } else {
            try {
                logDebug("Filter",filter);
                UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
                SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

                //-------------------get hidden contact numbers------------------------------------
                if(prefsHelper.getBooleanPref(context,"PREF_HIDDEN_CONATCT_STATUS",false))
                {
                    // Hidden numbers are normalized into blackList first, so no tier can return
                    // them.
                    String hiddenQuery = "SELECT caller_no FROM hiddenCallInfo";
                    Cursor dataCursor = mDb.rawQuery(hiddenQuery,null);

                    if (dataCursor.getCount() > 0  && dataCursor.moveToFirst()) {
                        do{
                            blackList.add(normalizeNumber(dataCursor.getString(0)));
                        }while (dataCursor.moveToNext());
                    }
                    dataCursor.close();
                }

                //-------------------custom contact numbers, added on top----------------------
                if(prefsHelper.getBooleanPref(context,"PREF_CUSTOM_CONATCT_STATUS",false))
                {
                    // Up to six custom numbers go first, ignoring the date filter; each is kept
                    // only if both a contact name and a contact URI are found, and one that fails
                    // either lookup is deleted from customCallInfo.
                    String customQuery = "SELECT caller_no FROM customCallInfo LIMIT 6";
                    Cursor dataCursor = mDb.rawQuery(customQuery, null);

                    if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                        do {
                            String num = normalizeNumber(dataCursor.getString(0));
                            if(!blackList.contains(num)) {
                                String name = getContactName(context, dataCursor.getString(0));
                                String contactUri = getContactUri(context, dataCursor.getString(0));
                                if (name != null && contactUri != null) {
                                    String list = dataCursor.getString(0)+","+name+","+contactUri;
                                    contactList.add(list);
                                    blackList.add(num);
                                    count++;
                                } else
                                    deleteCallInfo(context, "customCallInfo",
                                            dataCursor.getString(0));
                            }
                        } while (dataCursor.moveToNext());
                    }
                    dataCursor.close();
                }

                // The driving or place tier adds at most two entries and never passes six.
                // Example: three custom numbers give maxCount 5, so two; five give 6, so one.
                int maxCount = Math.min(count+2, 6);
                if(count < 6) {
                    // Same choice as the app tiers: a stored recognition value of exactly 0 ranks
                    // callers by summed driving seconds, otherwise a known place ranks them by
                    // that place's column, which must exist in CallInfo. Rows whose returned value
                    // is null are passed over.
                    if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) == 0) {
                        String contactQuery = "SELECT caller_no,caller_name,caller_img_uri,driving FROM CallInfo WHERE "
                                + filter
                                + " GROUP BY caller_no ORDER BY SUM(driving) DESC LIMIT 12";
                        Cursor dataCursor = mDb.rawQuery(contactQuery, null);
                        if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                            do {
                                if(dataCursor.getString(3) != null) {
                                    logDebug("driving", dataCursor.getString(0)+", "+dataCursor.getString(1));
                                    String num = normalizeNumber(dataCursor.getString(0));
                                    if(!blackList.contains(num)) {
                                        drivingOrPlaceList.add(dataCursor.getString(0) + "," + dataCursor.getString(1) + "," + dataCursor.getString(2));
                                        blackList.add(num);
                                        count++;
                                    }
                                }
                            }while (count != maxCount && dataCursor.moveToNext());
                        }
                        dataCursor.close();

                    } else if (!placeName.equalsIgnoreCase("")) {
                        String contactQuery = "SELECT caller_no,caller_name,caller_img_uri," + placeName
                                + " FROM CallInfo WHERE "
                                + filter
                                + " GROUP BY caller_no ORDER BY SUM(" + placeName + ") DESC LIMIT 12";
                        Cursor dataCursor = mDb.rawQuery(contactQuery, null);
                        if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                            do {
                                if(dataCursor.getString(3) != null) {
                                    logDebug("place", dataCursor.getString(0)+", "+dataCursor.getString(1));
                                    String num = normalizeNumber(dataCursor.getString(0));
                                    if(!blackList.contains(num)) {
                                        drivingOrPlaceList.add(dataCursor.getString(0) + "," + dataCursor.getString(1) + "," + dataCursor.getString(2));
                                        blackList.add(num);
                                        count++;
                                    }
                                }
                            }while (count != maxCount && dataCursor.moveToNext());
                        }
                        dataCursor.close();
                    }
                }


                // The hour tier adds at most one entry, since maxCount is one above the current
                // count, for example 4 becomes 5.
                maxCount = count + 1;
                if(count < 6) {
                    String contactQuery = "SELECT caller_no,caller_name,caller_img_uri," + hrName
                            + " FROM CallInfo WHERE "
                            + filter
                            + " GROUP BY caller_no ORDER BY SUM(" + hrName + ") DESC LIMIT 12";
                    Cursor dataCursor = mDb.rawQuery(contactQuery,null);
                    if (dataCursor.getCount() > 0  && dataCursor.moveToFirst()) {
                        do{
                            if(dataCursor.getString(3) != null) {
                                logDebug("Hour", dataCursor.getString(0)+", "+dataCursor.getString(1));
                                String num = normalizeNumber(dataCursor.getString(0));
                                if(!blackList.contains(num)) {
                                    hrList.add(dataCursor.getString(0) + "," + dataCursor.getString(1) + ","+dataCursor.getString(2));
                                    blackList.add(num);
                                    count++;
                                }
                            }
                        }while (count != maxCount && dataCursor.moveToNext());
                    }
                    dataCursor.close();
                }


                // The total-duration tier fills up to six and goes straight into contactList,
                // which is why it precedes the driving, place and hour entries in the result.
                if(count < 6) {
                    String query = "SELECT caller_no,caller_name,caller_img_uri FROM CallInfo WHERE "
                            + filter
                            + " GROUP BY caller_no ORDER BY SUM(total_call_duration) DESC LIMIT 12";
                    Cursor dataCursor = mDb.rawQuery(query, null);
                    if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                        do {
                            logDebug("most", dataCursor.getString(0)+", "+dataCursor.getString(1));
                            String num = normalizeNumber(dataCursor.getString(0));
                            if(!blackList.contains(num)) {
                                contactList.add(dataCursor.getString(0) + "," + dataCursor.getString(1) + ","+dataCursor.getString(2));
                                blackList.add(num);
                                count++;
                            }
                        } while (count != 6 && dataCursor.moveToNext());
                    }
                    dataCursor.close();
                }

                mDb.close();
                mDatabaseHelper.close();
            } catch (Exception e) {
                // A failure keeps what was gathered; the side lists are still appended below.
                e.printStackTrace();
            }
            // Example: two custom numbers, two place picks, one hour pick and one duration pick
            // come out as custom1, custom2, duration1, place1, place2, hour1.
            contactList.addAll(drivingOrPlaceList);
            contactList.addAll(hrList);
        }
        return contactList;
    }
    //-------------------------------Contact Notification functions----------------------------------

    public static void showGetInstantDialog(Activity activity) {

        // The positive button runs OpenUrlClickListener for the activity; cancel only dismisses.
        AlertDialog.Builder instantDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        instantDialog.setMessage(activity.getString(R.string.get_insatnt_msg));
        instantDialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
        instantDialog.setPositiveButton(activity.getString(R.string.btn_download), new OpenUrlClickListener(activity));

        instantDialog.show();
    }

    /**
     * True from API 21 onward, since KITKAT_WATCH is 20.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * True while the active network is connected or still connecting; false when there is no
     * active network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && (netInfo.isConnectedOrConnecting())) {
            return true;
        }
        return false;
    }

    /**
     * Looks the number up through the contacts phone lookup and returns the first match's contact
     * URI, built from Contacts.CONTENT_URI and the contact id, or null when nothing matches.
     * loadContactPhoto appends the display-photo path to this string.
     */
    public static String getContactUri(Context context,String phoneNumber ) {
        String uriVal = null;
        Cursor dataCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.decode(phoneNumber)), new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (dataCursor.moveToFirst()) {
            long contactId  = dataCursor.getLong(0);
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            uriVal = photoUri.toString();
        }
        dataCursor.close();
        return uriVal;
    }

    public static void showRateDialog(final Activity activity) {
        // The positive button runs RateClickListener for the activity; cancel only dismisses.
        AlertDialog.Builder rateDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        rateDialog.setMessage(activity.getString(R.string.dialog_rate_us));
        rateDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
        rateDialog.setPositiveButton(activity.getResources().getString(R.string.RATE), new RateClickListener(activity));
        rateDialog.show();
    }

    /**
     * Posts notification 124 asking for usage access; tapping it opens MainActivity with the extra
     * ENABLE_APP_USAGE_SETTINGS set to "disable".
     */
    public static void showUsageAccessNotification(Context context) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_notification_icon);

        Intent mainIntent = new Intent(context, MainActivity.class);
        Bundle usageBundle = new Bundle();
        usageBundle.putString("ENABLE_APP_USAGE_SETTINGS", "disable");
        mainIntent.putExtras(usageBundle);
        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                3, mainIntent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap
                .launcher_app_icon));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(context.getString(R.string.enable_usage_access_notfication));
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(124, mBuilder.build());
    }

    /**
     * Loads a contact's display photo and returns an oval-cropped copy, or null when the photo
     * cannot be opened, which callers treat as no photo. uri must be a contact URI string such as
     * getContactUri returns.
     */
    public static Bitmap loadContactPhoto(final Context context,String uri) {
        Uri profile_photo_baseUri = Uri.withAppendedPath(Uri.parse(uri), ContactsContract
                .Contacts.Photo.DISPLAY_PHOTO);
        Bitmap roundedpropic= null;
        try {
            AssetFileDescriptor fd1 =
                    context.getContentResolver().openAssetFileDescriptor(profile_photo_baseUri, "r");
            Bitmap bitmap = BitmapFactory.decodeStream(fd1.createInputStream());
            fd1.close();
            roundedpropic = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedpropic);

            Paint paint = new Paint();
            // The oval and the copied area are 10 pixels narrower than the photo, so the rightmost
            // 10 columns of the result stay transparent.
            Rect rect = new Rect(0, 0, bitmap.getWidth()-10, bitmap.getHeight());
            RectF rectf = new RectF(rect);

            // draw the photo clipped to an oval
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            // The red oval is only a mask: with SRC_IN the next draw keeps photo pixels inside the
            // oval and drops the rest, so no red shows.
            canvas.drawOval(rectf, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The source photo is released once its pixels have been copied.
            bitmap.recycle();

        } catch (IOException e) {
            return null;
        }
        return roundedpropic;
    }

    /**
     * Records one increment for the app now in the foreground, under the current hour and the
     * stored place name, then clears the first-run flag. The home screen package and apps without
     * a launch intent are not recorded.
     */
    public static void trackForegroundApp(Context context) {
        PrefsHelper prefsHelper = new PrefsHelper();
        int hr;
        String placeName,foregroundApp = "";

        Calendar calendar = Calendar.getInstance();
        hr = calendar.get(Calendar.HOUR_OF_DAY);
        placeName = prefsHelper.getStringPref(context,"PREF_CURRENT_PALCE_NAME","");
        String hrName = "hr"+hr;
        String homePackage;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The default home activity's package is resolved so that time on the home screen is not
        // counted as app usage.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        homePackage = resolveInfo.activityInfo.packageName;

        //-----------------------------find the app in the foreground----------------------------------
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(prefsHelper.getBooleanPref(context,"PREF_APPUSAGE_SETTINGS_STATUS",false)) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = Calendar.getInstance().getTimeInMillis();
            // We get usage events for the last 3 hours
            int interval = 3;
            // Events from the last three hours, 10,800,000 ms, are scanned.
            UsageEvents uEvents = mUsageStatsManager.queryEvents(time-1000*60*60*interval, time);
            // keep only the last event
            UsageEvents.Event currentEvent = new UsageEvents.Event();
            while (uEvents.hasNextEvent()){
                uEvents.getNextEvent(currentEvent);
            }
            // Only a latest event of moving to the foreground counts; if the newest event is a
            // move to the background, this pass records nothing.
            if(currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                foregroundApp = currentEvent.getPackageName();
        } else {
            // Without the usage access preference the running task list is read instead of usage
            // events.
            foregroundApp = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            int slashIndex = foregroundApp.indexOf("/");
            if (-1 != slashIndex) {
                foregroundApp = foregroundApp.substring(
                        1, slashIndex);
            }
        }

        if(!foregroundApp.equals("") && context.getPackageManager().getLaunchIntentForPackage(foregroundApp) != null) {
            if(!foregroundApp.equalsIgnoreCase(homePackage)) {
                updateUsageRecord(context, foregroundApp, placeName, hrName);
            }
        }
        prefsHelper.putBooleanPref(context,"PREF_FIRST_RUN_ALL_APPS",false);
    }

    //============================getContactName from number=========================================
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        Cursor dataCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.decode(phoneNumber)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (dataCursor != null) {
            if (dataCursor.moveToFirst()) {
                contactName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
        }

        return contactName;
    }

    /**
     * Returns weekly usage buckets from one year back to one minute ahead of now.
     */
    public static List getUsageStats(Context context) {
        UsageStatsManager use = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar cal = Calendar.getInstance();
        long endTime = cal.getTimeInMillis()+60*1000;
        cal.add(Calendar.YEAR,-1);
        long startTime = cal.getTimeInMillis();
        List<UsageStats> stats = use.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, startTime, endTime);

        return stats;
    }

    public static void showMessageDialog(Context context, String msg) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getString(R.string.btn_ok), null);

        dialog.show();
    }

    /**
     * Scans installed applications for one fixed package name; any exception is swallowed and
     * reported as false.
     */
    public static boolean isInstantAppInstalled(Context context){
        try {
            List<ApplicationInfo> packList = context.getPackageManager().getInstalledApplications(0);
            for (int i = 0; i < packList.size(); i++) {
                if (packList.get(i).packageName.equals("com.vallerio.instant"))
                    return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    /**
     * Returns the status of the last row read for the package across all dates, or 0 when none
     * exists or the query fails.
     */
    private static int getUsageStatus(Context context,String packageName){
        int usageStatus = 0;
        try {
            UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
            SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();
            String usageQuery = "SELECT status FROM AppUsageHistory WHERE package_name=?";
            Cursor dataCursor = mDb.rawQuery(usageQuery,new String[]{packageName});
            Integer indexOfcol1 = dataCursor.getColumnIndex("status");
            if (dataCursor.getCount() > 0 && dataCursor.moveToFirst()) {
                do {
                    usageStatus = Integer.parseInt(dataCursor.getString(indexOfcol1));
                } while (dataCursor.moveToNext());
            }
            dataCursor.close();

            mDatabaseHelper.close();
            mDb.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return usageStatus;
    }
    //------------------------------------call log sync----------------------------------------------------
    public static void syncCallLog(Context context){
        // Copies call log entries, newest first, into CallInfo, adding the call's seconds to that
        // number's row for the call's day. Entries without a cached contact name or with no
        // seconds left after weighting are skipped.
        PrefsHelper prefsHelper = new PrefsHelper();
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,null, null,null, CallLog.Calls.DATE + " DESC");
        int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
        int callName = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        if (managedCursor.moveToFirst()) {

            for(;;){
                String phNumber = managedCursor.getString( number );
                String callType = managedCursor.getString( type );
                String callDate = managedCursor.getString( date );
                String callDiff = managedCursor.getString( duration );
                String contactName = managedCursor.getString(callName);
                String durationColumn = null; //column that receives the call duration
                int cType = Integer.parseInt(callType);
                // Incoming and outgoing calls add to total_call_duration, and missed calls add to
                // MISSED. Any other type leaves durationColumn null.
                switch (cType)
                {
                    case CallLog.Calls.INCOMING_TYPE:
                        durationColumn = "total_call_duration";
                        break;

                    case CallLog.Calls.OUTGOING_TYPE:
                        durationColumn = "total_call_duration";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        durationColumn = "MISSED";
                        break;
                }

                int callSeconds = Integer.parseInt(callDiff);
                if(cType == CallLog.Calls.INCOMING_TYPE){
                    // Incoming time is weighted down and truncated: 100 seconds count as 60, and
                    // 47 count as 28.
                    callSeconds = (int)(callSeconds * 0.6);
                }
                // An incoming call of 1 second weighs 0.6, truncates to 0 and is skipped here.
                if(contactName != null && callSeconds > 0)
                {
                    try {
                        String hrName = "";
                        long day = 0;
                        // The place column is the currently stored place, not where the call
                        // happened, while the day key and hour come from the call's own timestamp.
                        String placeName = prefsHelper.getStringPref(context, "PREF_CURRENT_PALCE_NAME", "");
                        try {
                            // Example: a call at 14:20 goes into hr14 of its own day's row, even
                            // when synced hours later.
                            day = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(Long.valueOf(callDate))).getTime();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(Long.valueOf(callDate));
                            int hr = calendar.get(Calendar.HOUR_OF_DAY);
                            hrName = "hr" + hr;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only '-', ' ', ')' and '(' are removed, so a '+' stays: "+1 (555)
                        // 000-1111" becomes "+15550001111", twelve characters, and the lookup key
                        // is its last ten, "5550001111".
                        String cleanNumber = phNumber.replaceAll("[- )(]", "");
                        if (cleanNumber.length() > 10)
                            phNumber = cleanNumber.substring(cleanNumber.length() - 10, cleanNumber.length());
                        else
                            phNumber = cleanNumber;

                        // Lookup goes through the ten-digit suffix, so it finds rows whose stored
                        // caller_no is the longer cleaned number.
                        int usageValues[] = loadCallUsage(context, phNumber, durationColumn, day, hrName, placeName);
                        int dailyCallDuration = usageValues[0];
                        int perHrCallDuration = usageValues[1];
                        int perPlaceCallDuration = usageValues[2];
                        int drivingCallDuration = usageValues[3];

                        UsageDatabaseHelper mDatabaseHelper = new UsageDatabaseHelper(context);
                        SQLiteDatabase mDb = mDatabaseHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        // A positive duration in this call type's column means the caller already
                        // has a row for that day; hour, place and driving each grow by the same
                        // seconds.
                        if (dailyCallDuration > 0) {
                            perPlaceCallDuration = perPlaceCallDuration + callSeconds;
                            drivingCallDuration = drivingCallDuration + callSeconds;
                            values.put("caller_name", contactName);
                            values.put(durationColumn, (dailyCallDuration + callSeconds) + "");
                            values.put("caller_img_uri", getContactUri(context, phNumber));
                            values.put(hrName, perHrCallDuration + callSeconds);
                            if (!placeName.equalsIgnoreCase("")) {
                                values.put(placeName, perPlaceCallDuration);
                            }
                            if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) > -1) {
                                values.put("driving", drivingCallDuration);
                            }
                            // The update hits every row on that day whose caller_no ends with the
                            // ten-digit key.
                            mDb.update("CallInfo", values, "caller_no like?  AND date=?",
                                    new String[]{"%" + phNumber, "" + day});
                            logDebug("update caller", phNumber+", "+contactName+", "+callSeconds);
                        } else {
                            values.put("caller_name", contactName);
                            // The new row stores the full cleaned number, including any '+' and
                            // prefix, not the ten-digit key.
                            values.put("caller_no", cleanNumber);
                            values.put(durationColumn, "" + callSeconds);
                            values.put("caller_img_uri", getContactUri(context, phNumber));
                            values.put("date", "" + day);
                            values.put(hrName, callSeconds);
                            if (!placeName.equalsIgnoreCase("")) {
                                values.put(placeName, callSeconds);
                            }
                            if (prefsHelper.getLongPref(context, "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1) > -1) {
                                values.put("driving", callSeconds);
                            }
                            mDb.insert("CallInfo", null, values);
                            logDebug("save caller",phNumber+", "+contactName+", "+callDiff);
                        }
                        mDatabaseHelper.close();
                        mDb.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // the whole log is read only on the first sync, later only the latest call
                if (prefsHelper.getBooleanPref(context, "PREF_FIRST_SAVE_CONTACT_INFO", true)) {
                    if(!managedCursor.moveToNext()){
                        break;
                    }
                }else{
                    break;
                }
            }
            // Cleared only after a log with at least one entry was read, so an empty log leaves
            // the full read pending.
            prefsHelper.putBooleanPref(context,"PREF_FIRST_SAVE_CONTACT_INFO",false);
        }
        managedCursor.close();
    }

    //-----------------------------------call Log sync----------------------------------------------------

    public static void scheduleRepeatAlarm(Context context) {
        // Replaces the ten-minute repeating broadcast to NotificationBroadcastReciver. The cancel
        // finds the previous alarm because request code 6 and the target component match, whatever
        // the extras; the new alarm first fires now and then every 600,000 ms, waking the device.
        logDebug("alarm","10 min alarm");
        try {
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            // cancel if already existed
            Intent intent = new Intent(context, NotificationBroadcastReciver.class);
            intent.putExtra("notification","10_min_repeat");
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 6, intent, 0);
            if (alarm != null)
                alarm.cancel(pIntent);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            assert alarm != null;
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),
                    1000 * 60 * 10, pIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
