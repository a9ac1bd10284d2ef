/*
 * Dialog button handler that sends the user to the system usage access settings screen, started
 * for a result with request code 100. If no activity resolves that action, it stores both usage
 * flags as false, restarts MainActivity and finishes the current activity.
 */
package com.vallerio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.vallerio.launchify.MainActivity;

final class UsageAccessClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final PrefsHelper prefs;

    UsageAccessClickListener(Activity activity, PrefsHelper prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        try {
            Intent settingsIntent = new Intent(
                    "android.settings.USAGE_ACCESS_SETTINGS");

            // The result arrives in the activity's onActivityResult tagged with request code 100.
            activity.startActivityForResult(settingsIntent, 100);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            // commit is synchronous, so both flags are stored before MainActivity is started
            // below.
            prefs.putBooleanPref(activity, "PREF_APPUSAGE_SETTINGS_STATUS",
                    false);
            prefs.putBooleanPref(activity, "PREF_APP_FIRST_CRASH_APPUSAGE",
                    false);
            Intent mainIntent = new Intent(activity, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }
}
