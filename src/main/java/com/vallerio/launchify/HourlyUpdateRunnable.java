/*
 * Runs on every tick posted by HourlyUpdateTask. It first decides whether the screen is unlocked
 * and on, and stores the answer in MyApplication.isScreenActive. Only on an active tick does it
 * add MyApplication.timerIncrement to the PREF_HOUR_COUNT string preference of LauncherService and
 * call AppUsageUtils.trackForegroundApp. When the new count lands on a multiple of 120, it also
 * calls showAppsNotification and updates WidgetProvider. Any failure, including a stored count
 * that is not an integer, is printed and the tick is dropped.
 */
package com.vallerio.launchify;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.widget.WidgetProvider;

/**
 * Updates the usage counter while the screen is unlocked and active.
 */
class HourlyUpdateRunnable implements Runnable {

    final HourlyUpdateTask task;

    /**
     * only constructor
     *
     * @param task hourly update task
     */
    HourlyUpdateRunnable(HourlyUpdateTask task) {

        this.task = task;
    }

    @Override
    public void run() {

        try {
            KeyguardManager keyguardManager = (KeyguardManager) task.service.context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // A locked keyguard counts as inactive even if the display is lit.
            if (keyguardManager.isKeyguardLocked()) {
                MyApplication.isScreenActive = false;
            } else {
                PowerManager powerManager = (PowerManager) task.service.getSystemService(Context.POWER_SERVICE);
                // isInteractive exists from API 20 (KITKAT_WATCH). Older devices fall back to
                // isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    if (powerManager.isInteractive()) {
                        MyApplication.isScreenActive = true;
                    } else {
                        MyApplication.isScreenActive = false;
                    }
                } else if (powerManager.isScreenOn()) {
                    MyApplication.isScreenActive = true;
                } else {
                    MyApplication.isScreenActive = false;
                }
            }
            if (MyApplication.isScreenActive) {
                // hourCount is overwritten from the preference on every tick, so the preference,
                // not the field, carries the count between ticks. A non-integer string throws
                // NumberFormatException into the outer catch.
                task.service.hourCount = Integer
                        .parseInt(task.service.prefs.getStringPref(task.service.context, "PREF_HOUR_COUNT", "0"));
                task.service.hourCount = task.service.hourCount + MyApplication.timerIncrement;
                task.service.prefs.putStringPref(task.service.context, "PREF_HOUR_COUNT",
                        task.service.hourCount + "");
                AppUsageUtils.trackForegroundApp(task.service.context);

                // refresh the notification and widget whenever the count reaches a multiple of 120
                if (task.service.prefs.getBooleanPref(task.service.context, "PREF_SWITCH_NOTIFICATION", true)
                        && task.service.hourCount % 120 == 0) {
                    // Example: with an increment of 1, the refresh fires as the count moves from
                    // 119 to 120, from 239 to 240, and so on. An increment that steps over a
                    // multiple of 120 misses that refresh.
                    AppUsageUtils.showAppsNotification(task.service.context,
                            task.service.prefs.getBooleanPref(task.service.context,
                                    "PREF_SWITCH_NOTIFICATION_POSITION", true));
                    Intent updateServiceIntent = new Intent(task.service, WidgetProvider.class);
                    updateServiceIntent.setAction("UPDATE_SERVICE");
                    // The provider is created here and its onReceive is called directly with an
                    // UPDATE_SERVICE intent, so the update runs on this thread instead of going
                    // through a broadcast.
                    WidgetProvider widgetProvider = new WidgetProvider();
                    widgetProvider.onReceive(task.service.context, updateServiceIntent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
