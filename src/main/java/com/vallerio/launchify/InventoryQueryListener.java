/*
 * Handles a(result, inventory) of interface k for MainActivity. It sets activity.isPremium and
 * writes the PREF_MANAGED_PRODUCT65 flag, which LauncherMainFragment reads before letting the user
 * toggle the second app row or the contact row. The flag is written only when billingHelper is
 * still non-null and result.c() is false.
 */
package com.vallerio.launchify;

import android.util.Log;

import com.vallerio.util.AppUsageUtils;

/**
 * listener which is invoked for fetching in app product list
 */
class InventoryQueryListener implements com.a.a.a.a.k {

    final MainActivity activity;

    InventoryQueryListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a.a.l result,
                  com.a.a.a.a.m inventory) {

        AppUsageUtils.logDebug("Launcher", "Query inventory finished.");
        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper != null) {
            // When result.c() is true, only a log line is written and the stored flag keeps its
            // previous value.
            if (result.c()) {

                AppUsageUtils.logDebug("Launcher", "Failed to query inventory: " + result);

            } else {
                AppUsageUtils.logDebug("Launcher", "Query inventory was successful.");

                com.a.a.a.a.n premiumPurchase = inventory
                        .a("managednew65");
                // isPremium is true exactly when inventory.a("managednew65") returns non-null.
                activity.isPremium = premiumPurchase != null;
                Log.d("Launcher", "User is " + (activity.isPremium ? "PREMIUM" : "NOT PREMIUM"));
                Log.d("Launcher", activity.prefs.getLongPref(activity.context, "PREF_INAPP_FREE_12V_14_5", 0L) + "");

                if (activity.isPremium) {
                    activity.prefs.putBooleanPref(activity.context, "PREF_MANAGED_PRODUCT65", true);
                } else {
                    // Without that entry, the flag is still set when PREF_INAPP_FREE_12V_14_5
                    // holds exactly 12. Any other value, including the default 0, stores false.
                    if (activity.prefs.getLongPref(activity.context, "PREF_INAPP_FREE_12V_14_5", 0L) == 12L) {
                        activity.prefs.putBooleanPref(activity.context, "PREF_MANAGED_PRODUCT65", true);
                    } else {
                        activity.prefs.putBooleanPref(activity.context, "PREF_MANAGED_PRODUCT65", false);
                    }
                }
                AppUsageUtils.logDebug("Launcher", "Initial inventory query finished; enabling main UI.");
            }
        }
    }
}
