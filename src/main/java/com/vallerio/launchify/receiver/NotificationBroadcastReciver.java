/*
 * Handles the repeating alarm broadcast. A "10_min_repeat" notification extra saves the current
 * time in preferences and starts LauncherService if it is not already running. Any other extra is
 * only logged.
 */
package com.vallerio.launchify.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallerio.launchify.LauncherService;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import java.util.Calendar;
import java.util.Date;

public class NotificationBroadcastReciver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive, and isLauncherServiceRunning reads it, so that method must
     * not run earlier.
     */
    private Context context;
    private PrefsHelper preferences = new PrefsHelper();
    private boolean isLauncherServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and matches LauncherService by class name, ignoring case;
        // returns false when none match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LauncherService.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null) {
            String msg = intent.getStringExtra("notification");
            if (msg != null) {
                AppUsageUtils.logDebug("Extra", msg);
                if (msg.equalsIgnoreCase("10_min_repeat")) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // The Calendar is set to now, so this is the current time in milliseconds
                    // since the epoch.
                    long offset = cal.getTimeInMillis();
                    preferences.putLongPref(context, "PREF_SERVICE_RECIVER_TIME", offset);

                    if(!isLauncherServiceRunning()){
                        Intent serviceIntent = new Intent(context,LauncherService.class);
                        context.startService(serviceIntent);
                    }
                }
            }
        }
    }
}
