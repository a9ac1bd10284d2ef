/*
 * Handles a(result, purchase) of interface i for MainActivity. While billingHelper is non-null,
 * both outcomes call onPurchaseFlowFinished. A purchase whose b() is "managednew65" also stores
 * the unlock flags, asks CommonIntentService to "send_notification", and swaps in a new
 * LauncherMainFragment so the screen rebuilds.
 */
package com.vallerio.launchify;

import android.app.FragmentTransaction;
import android.content.Intent;

import com.vallerio.util.AppUsageUtils;

class PurchaseFinishedListener implements com.a.a.a.a.i {


    final MainActivity activity;

    PurchaseFinishedListener(MainActivity activity) {

        this.activity = activity;
    }

    // Callback for when a purchase is finished
    @Override
    public void a(com.a.a.a.a.l result, com.a.a.a.a.n purchase) {

        // Once billingHelper is null, nothing happens here, not even onPurchaseFlowFinished.
        if (activity.billingHelper != null) {
            if (result.c()) {
                activity.onPurchaseFlowFinished();

                AppUsageUtils.logDebug("Launcher", "Error purchasing: " + result);

            } else {
                activity.onPurchaseFlowFinished();
                AppUsageUtils.logDebug("Launcher", "Purchase successful.");

                // Only a purchase whose b() equals "managednew65" changes prefs. Other purchases
                // stop after the log line.
                if (purchase.b().equals("managednew65")) {
                    try {
                        activity.prefs.putBooleanPref(activity.context, "PREF_MANAGED_PRODUCT65", true);
                        // The second row is switched on together with the unlock, so the rebuilt
                        // screen shows it straight away.
                        activity.prefs.putBooleanPref(activity.context, "PREF_ANOTHER_ROW_CHECKED", true);

                        Intent intent = new Intent(activity.context, CommonIntentService.class);
                        intent.putExtra("comman_intent_service", "send_notification");
                        activity.context.startService(intent);

                        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                        // The fresh fragment, tagged "launcherMainFragment", runs onResume and
                        // reads the prefs just written.
                        ft.replace(R.id.content_fragment, new LauncherMainFragment(), "launcherMainFragment");
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
