/*
 * Shows the settings screen: four switches for background tracking, the apps notification,
 * notification position and activity detection, plus rows for a database backup, an instant app
 * link, rating, feedback email and a web link. Small listener classes pass switch changes back
 * into the handler methods here. Most of these compare the new state with the value stored through
 * PrefsHelper. Activity detection uses a GoogleApiClient that is built in onCreate, connected in
 * onStart and disconnected in onStop. Its requests report to onResult, which either commits the
 * preference or reverts the switch.
 */
package com.vallerio.launchify;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Settings activity for providing settings interface
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {


    private SwitchCompat backgroundTrackingSwitch, notificationSwitch, activityDetectionSwitch, notificationPositionSwitch;
    private AppCompatButton getDbButton;
    private LinearLayout getInstantLayout, contactUsLayout, rateLayout, vallerioUrlLayout;
    /**
     * Set to this in onCreate before any switch is restored, because the handlers use it for
     * system services and AppUsageUtils calls.
     */
    private Context context;
    private PrefsHelper prefs = new PrefsHelper();
    /**
     * Connected only between onStart and onStop, so the update methods check isConnected before
     * each request.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Acts only when the switch disagrees with the stored position (default true). It then saves
     * the new value, clears all of the app's notifications, and shows the apps notification again
     * with the new position flag. When the two already agree, as after onCreate restores the
     * switch, nothing happens.
     */
    void setNotificationPosition(boolean checked) {

        if (prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", true)) {
            if (!checked) {
                prefs.putBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", false);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                AppUsageUtils.showAppsNotification(context, false);
            }
        } else {
            if (checked) {
                prefs.putBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", true);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                AppUsageUtils.showAppsNotification(context, true);
            }
        }
    }

    /**
     * Starts or stops updates only when the switch differs from the stored value (default false).
     * The preference is not written here; onResult flips it once the request
     * succeeds.
     */
    final void handleActivityDetection(boolean checked) {
        if (prefs.getBooleanPref(this, "PREF_SWITCH_ACTIVITY_DETECTION", false)) {
            if (!checked)
                stopActivityUpdates();
        } else {
            if (checked) startActivityUpdates();

        }

    }

    /**
     * Starts or stops LauncherService only when the switch differs from the stored value (default
     * true), and afterwards always stores the new state. Turning tracking on also shows the apps
     * notification if its own preference (default true) is on, using the stored position.
     */
    final void handleBackgroundTracking(boolean checked) {

        if (prefs.getBooleanPref(this, "PREF_SWITCH_BACKGROUND_TRACKING", true)) {
            if (!checked)
                stopService(new Intent(this, LauncherService.class));
        } else {
            if (checked) {
                startService(new Intent(this, LauncherService.class));

                if (prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION", true))
                    AppUsageUtils.showAppsNotification(context, prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", true));
            }
        }
        prefs.putBooleanPref(this, "PREF_SWITCH_BACKGROUND_TRACKING", checked);

    }

    /**
     * Saves the preference first, then shows the notification with the stored position or clears
     * all of the app's notifications. Unlike the other handlers, it acts even when the value has
     * not changed.
     */
    final void handleNotification(boolean checked) {
        prefs.putBooleanPref(this, "PREF_SWITCH_NOTIFICATION", checked);
        //Show/hide notification
        if (checked) {
            AppUsageUtils.showAppsNotification(context, prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", true));
        } else {

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on every call, so
     * removeActivityUpdates matches the one given to requestActivityUpdates.
     */
    private PendingIntent getActivityPendingIntent() {
        // Send the activity data to our ActivitiesRecognitionIntentService class
        Intent intent = new Intent(this, ActivitiesRecognitionIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * After logging, it makes the same connect() call on the client that onStart makes.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("MainActivity", "Connection suspended");

        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("MainActivity", "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("MainActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Handles results of both requestActivityUpdates and removeActivityUpdates. A request is sent
     * only when the switch differs from the preference, so success means the state flipped: the
     * stored flag is inverted and the matching toast is shown. On failure the switch is set back
     * to the stored value. That fires ActivityDetectionListener again, but the state now equals
     * the preference, so no new request is made.
     */
    @Override
    public void onResult(Status status) {
        boolean isActivityDetectionEnabled = prefs.getBooleanPref(this, "PREF_SWITCH_ACTIVITY_DETECTION", false);
        if (status.isSuccess()) {
            prefs.putBooleanPref(this, "PREF_SWITCH_ACTIVITY_DETECTION", !isActivityDetectionEnabled);
            Toast.makeText(this, getString(isActivityDetectionEnabled ? R.string.activity_updates_removed : R.string.activity_updates_added),
                    Toast.LENGTH_SHORT).show();
        } else {
            activityDetectionSwitch.setChecked(isActivityDetectionEnabled);
            AppUsageUtils.logDebug("MainActivity",
                    "Error adding or removing activity detection: " + status.getStatusCode());
        }    }
    /**
     * Registers this activity for connection callbacks and failures and adds only
     * ActivityRecognition.API; connecting happens in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
    }




    /**
     * When isConnected() is false, only a toast is shown. Otherwise the request's result comes back
     * to onResult.
     */
    public void startActivityUpdates() {
        if (!googleApiClient.isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 30000L is the wanted interval between activity updates in milliseconds, that is 30
            // seconds; results go to ActivitiesRecognitionIntentService through the shared
            // PendingIntent.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient, 30000L, getActivityPendingIntent()).setResultCallback(this);

        }

    }

    public void stopActivityUpdates() {
        // Returns without a request, so onResult is not called and the preference keeps its old
        // value.
        if (!googleApiClient.isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, getActivityPendingIntent()).setResultCallback(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onClick(View v) {

        // Dispatches clicks from the backup button and the four layout rows by view id.
        switch (v.getId()) {
            case R.id.btn_get_db:
                // On Marshmallow or later, the backup runs only if WRITE_EXTERNAL_STORAGE is
                // already granted; otherwise the permission is requested with code 102 and the
                // backup starts on a later tap.
                if (AppUsageUtils.isMarshmallowOrLater()) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        new DatabaseBackupTask(SettingsActivity.this).execute();
                    } else {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                102);
                    }
                } else {
                    new DatabaseBackupTask(SettingsActivity.this).execute();
                }

                break;
            case R.id.linearLayout_get_instant:
                try {
                    // MyApplication.instantAppUrl is opened with ACTION_VIEW; if no app can handle
                    // it, the ActivityNotFoundException is printed and ignored.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.instantAppUrl)));
                } catch (ActivityNotFoundException anf) {
                    anf.printStackTrace();
                }
                break;

            case R.id.linearLayout_rate:
                AppUsageUtils.showRateDialog(this);
                break;
            case R.id.linearLayout_contact_us:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@company.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Launchify feedback");
                // A negative request code means no result is delivered back, so this behaves like
                // startActivity on the chooser.
                startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.app_name)), -1);

                break;
            case R.id.linearLayout_vallerio_url:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/")));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must come before the listeners are attached and the switches restored, since restoring
        // may call handlers that use context.
        context = this;


        setActionBar((Toolbar) findViewById(R.id.tool_bar));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }

        backgroundTrackingSwitch = (SwitchCompat) findViewById(R.id.switch_background_tracking);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_notification);
        notificationPositionSwitch = (SwitchCompat) findViewById(R.id.switch_notification_position);
        activityDetectionSwitch = (SwitchCompat) findViewById(R.id.switch_activity_manager);
        getDbButton = (AppCompatButton) findViewById(R.id.btn_get_db);
        getInstantLayout = (LinearLayout) findViewById(R.id.linearLayout_get_instant);

        contactUsLayout = (LinearLayout) findViewById(R.id.linearLayout_contact_us);
        rateLayout = (LinearLayout) findViewById(R.id.linearLayout_rate);
        vallerioUrlLayout = (LinearLayout) findViewById(R.id.linearLayout_vallerio_url);

        getInstantLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        vallerioUrlLayout.setOnClickListener(this);
        getDbButton.setOnClickListener(this);


        // Listeners are attached before the switches are restored, so restoring may call the
        // handlers. The activity detection, background tracking and position handlers then see a
        // value equal to the stored one and change nothing. handleNotification may show or clear
        // the notification.
        backgroundTrackingSwitch.setOnCheckedChangeListener(new BackgroundTrackingListener(this));
        notificationSwitch.setOnCheckedChangeListener(new NotificationListener(this));
        notificationPositionSwitch.setOnCheckedChangeListener(new NotificationPositionListener(this));
        activityDetectionSwitch.setOnCheckedChangeListener(new ActivityDetectionListener(this));

        if (prefs.getBooleanPref(this, "PREF_SWITCH_BACKGROUND_TRACKING", true)) {
            backgroundTrackingSwitch.setChecked(true);
        } else {

            backgroundTrackingSwitch.setChecked(false);
        }

        if (prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION", true)) {
            notificationSwitch.setChecked(true);
        } else {

            notificationSwitch.setChecked(false);
        }
        if (prefs.getBooleanPref(this, "PREF_SWITCH_NOTIFICATION_POSITION", true)) {
            notificationPositionSwitch.setChecked(true);
        } else {

            notificationPositionSwitch.setChecked(false);
        }
        if (prefs.getBooleanPref(this, "PREF_SWITCH_ACTIVITY_DETECTION", false)) {
            activityDetectionSwitch.setChecked(true);
        } else {

            activityDetectionSwitch.setChecked(false);
        }
        // The client is built only after the switches are restored; restoring cannot reach
        // startActivityUpdates or stopActivityUpdates, because the switch then matches the
        // preference.
        buildGoogleApiClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the screen through onBackPressed, which just calls
            // finish.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the row's visibility follows the latest
        // AppUsageUtils.isInstantAppInstalled answer after the user returns from another app.
        if (AppUsageUtils.isInstantAppInstalled(context)) {
            getInstantLayout.setVisibility(View.GONE);
        } else {
            getInstantLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect() in onStop. startActivityUpdates and stopActivityUpdates check
        // isConnected() before using the client.
        googleApiClient.connect();
        // enable Flurry for activity
        FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
        FlurryAgent.onPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, startActivityUpdates and stopActivityUpdates only show the not-connected
        // toast until onStart connects again.
        googleApiClient.disconnect();
        // disable Flurry for activity
        FlurryAgent.onEndSession(this);
    }


}
