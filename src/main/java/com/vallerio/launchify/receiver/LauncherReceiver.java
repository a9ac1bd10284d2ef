/*
 * Responds to system broadcasts to keep usage tracking running and home and work geofences
 * current. Boot, time change and time zone change start or restart LauncherService and rebuild
 * geofences from the saved places. Screen and unlock events toggle the tracking flags on
 * MyApplication, and package removal deletes that app's usage history. Call-state changes schedule
 * PhoneIdleTask when a call ends. addGeofences builds a GoogleApiClient whose callbacks read
 * appContext, preferences and apiClient from this receiver, so appContext must be set before it is
 * called.
 */
package com.vallerio.launchify.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.launchify.CommonIntentService;
import com.vallerio.launchify.LauncherService;
import com.vallerio.launchify.MyApplication;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class LauncherReceiver extends BroadcastReceiver {
    /**
     * Replaced with the broadcast's context on every onReceive; the helper classes in this package
     * read it after onReceive returns.
     */
    Context appContext;
    PrefsHelper preferences;
    /**
     * Rebuilt by each addGeofences call; GeofenceConnectionCallbacks hands it to the geofencing
     * API.
     */
    GoogleApiClient apiClient = null;

    public LauncherReceiver() {
        super();
        preferences = new PrefsHelper();
        apiClient = null;
    }

    /**
     * The connection is asynchronous: registration happens later in
     * GeofenceConnectionCallbacks.onConnected, or never if LauncherConnectionFailedListener is
     * called instead.
     */
    public void addGeofences(List locations) {
        apiClient = new GoogleApiClient.Builder(appContext).addApi(LocationServices.API).addConnectionCallbacks(new GeofenceConnectionCallbacks(this, locations)).addOnConnectionFailedListener(new LauncherConnectionFailedListener(this)).build();
        apiClient.connect();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because every branch below, and the geofence callbacks, depend on
        // appContext.
        this.appContext = context;
        if (intent != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (MyApplication.isDebug) {
                Log.e("boot", "completed");
            }
            // Background tracking counts as on when the user has never set the switch.
            boolean isServiceRun = preferences.getBooleanPref(appContext, "PREF_SWITCH_BACKGROUND_TRACKING", true);
            if (isServiceRun) {
                MyApplication.isBackgroundTracking = true;
                Intent i = new Intent(context, LauncherService.class);
                i.putExtra("service", true);
                appContext.startService(i);
                AppUsageUtils.scheduleRepeatAlarm(appContext);

                if (AppUsageUtils.isMarshmallowOrLater()) {
                    // Returning ends onReceive early: the service and alarm already started keep
                    // running, and only the geofences are skipped.
                    if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                }

                String homePlace = preferences.getStringPref(appContext, "PREF_HOME_LATLANG", "");
                String workPlace = preferences.getStringPref(appContext, "PREF_WORK_LATLANG", "");
                List locations = new ArrayList();
                // Only saved places are added; with neither set the list stays empty and no client
                // is built.
                if (!homePlace.equalsIgnoreCase(""))
                    locations.add(homePlace);
                if (!workPlace.equalsIgnoreCase(""))
                    locations.add(workPlace);
                if (locations.size() > 0) {
                    addGeofences(locations);
                }
            }
        }
        if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Marks tracking paused and records the current foreground app, then asks
            // CommonIntentService to send notifications.
            MyApplication.isScreenOff = true;
            MyApplication.isBackgroundTracking = false;
            AppUsageUtils.trackForegroundApp(appContext);

            Intent intentService = new Intent(appContext, CommonIntentService.class);
            intentService.putExtra("comman_intent_service", "send_notification");
            appContext.startService(intentService);
        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            Intent intentService = new Intent(appContext, CommonIntentService.class);
            intentService.putExtra("comman_intent_service", "send_notification");
            appContext.startService(intentService);
        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // LauncherService restarts only if a screen-off was seen first, so an unlock without a
            // prior screen-off changes nothing.
            if (MyApplication.isScreenOff) {
                MyApplication.isScreenOff = false;
                Intent i = new Intent(appContext, LauncherService.class);
                i.putExtra("service", true);
                appContext.startService(i);
                MyApplication.isBackgroundTracking = true;
            }

        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            if (MyApplication.isDebug)
                Log.e("date change", "ACTION_TIME_CHANGED");
            AppUsageUtils.checkDateChanged(context);
            //Start service
            Intent i = new Intent(appContext, LauncherService.class);
            // Stopping before starting makes LauncherService run fresh after the clock change
            // instead of just getting another start command.
            appContext.stopService(i);
            i.putExtra("service", true);
            appContext.startService(i);
            if (AppUsageUtils.isMarshmallowOrLater()) {
                if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
            }

            String homePlace = preferences.getStringPref(appContext, "PREF_HOME_LATLANG", "");
            String workPlace = preferences.getStringPref(appContext, "PREF_WORK_LATLANG", "");
            List locations = new ArrayList();
            if (!homePlace.equalsIgnoreCase(""))
                locations.add(homePlace);
            if (!workPlace.equalsIgnoreCase(""))
                locations.add(workPlace);
            if (locations.size() > 0) {
                addGeofences(locations);
            }
        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            if (MyApplication.isDebug)
                Log.e("date change", "ACTION_TIMEZONE_CHANGED");
            // Uses the same restart and geofence rebuild as the time change branch.
            AppUsageUtils.checkDateChanged(context);
            //Start service
            Intent i = new Intent(appContext, LauncherService.class);
            appContext.stopService(i);
            i.putExtra("service", true);
            appContext.startService(i);
            if (AppUsageUtils.isMarshmallowOrLater()) {
                if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
            }

            String homePlace = preferences.getStringPref(appContext, "PREF_HOME_LATLANG", "");
            String workPlace = preferences.getStringPref(appContext, "PREF_WORK_LATLANG", "");
            List locations = new ArrayList();
            if (!homePlace.equalsIgnoreCase(""))
                locations.add(homePlace);
            if (!workPlace.equalsIgnoreCase(""))
                locations.add(workPlace);
            if (locations.size() > 0) {
                addGeofences(locations);
            }
        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // EXTRA_DATA_REMOVED is false when an update replaces a package, so history is kept
            // across updates and deleted only on full removal.
            if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)) {
                Uri uri = intent.getData();
                // With a null URI, String.valueOf below passes the text "null" as the query
                // argument.
                String pkgName = uri != null ? uri.getSchemeSpecificPart() : null;
                try {

                    UsageDatabaseHelper dbhelper = new UsageDatabaseHelper(appContext);
                    SQLiteDatabase db = dbhelper.getWritableDatabase();
                    db.delete(
                            "AppUsageHistory",
                            "package_name=?", new String[]{String.valueOf(pkgName)});
                    dbhelper.close();
                    db.close();

                    // reload notification
                    AppUsageUtils.showAppsNotification(appContext,
                            preferences.getBooleanPref(appContext, "PREF_SWITCH_NOTIFICATION_POSITION", true));

                } catch (Exception e) {
                    // A failed delete or notification reload is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }


        // Call-state broadcasts carry EXTRA_STATE. Ringing or off-hook marks the phone busy, and
        // only the first idle state after that ends it.
        if(intent.hasExtra(TelephonyManager.EXTRA_STATE)){
            if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)){
                MyApplication.isPhoneBusy = true;
            }else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                MyApplication.isPhoneBusy = true;
            }else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)){
                if(MyApplication.isPhoneBusy) {
                    MyApplication.isPhoneBusy = false;
                    // The Handler uses the looper of the thread running onReceive and runs
                    // PhoneIdleTask 3000 ms after the call ends.
                    Handler handler = new Handler();
                    handler.postDelayed(new PhoneIdleTask(this),3000);
                }
            }
        }
    }

}
