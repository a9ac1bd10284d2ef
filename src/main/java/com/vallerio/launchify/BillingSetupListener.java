/*
 * Handles the a(result) callback of interface j for MainActivity. When result.b() is false it only
 * logs the result. When it is true, it calls billingHelper.a with activity.inventoryListener.
 */
package com.vallerio.launchify;

import com.vallerio.util.AppUsageUtils;

class BillingSetupListener implements com.a.a.a.a.j {

    final MainActivity activity;

    BillingSetupListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a.a.l result) {
        AppUsageUtils.logDebug("Launcher", "Setup finished.");
        if (!result.b()) {

            AppUsageUtils.logDebug("Launcher", "Problem setting up in-app billing: " + result);

        } else if (activity.billingHelper != null) {

            // This step is skipped when billingHelper is null by the time the callback arrives.
            AppUsageUtils.logDebug("Launcher", "Setup successful. Querying inventory.");
            try {
                activity.billingHelper.a(activity.inventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from that call closes MainActivity.
                activity.finish();
            }
        }
    }
}
