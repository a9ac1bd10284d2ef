/*
 * Positive-button handler for a dialog owned by MainActivity. It dismisses the dialog, logs a
 * Flurry event and checks Google Play services. When they are available, it calls
 * billingHelper.b() and then billingHelper.a(...) with "managednew65", 12345 and
 * activity.purchaseFinishedListener.
 */
package com.vallerio.launchify;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class MainUpgradeDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainUpgradeDialogListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        FlurryAgent.logEvent("Upgrade_Dialog_Custom_Apps");

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability
                    .isGooglePlayServicesAvailable(activity.context);
            // An unavailable but user-resolvable state shows the Play services error dialog with
            // request code 10. An unresolvable state does nothing.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    googleApiAvailability
                            .getErrorDialog(activity, resultCode, 10)
                            .show();
                }
            } else if (activity.billingHelper != null) {
                // b() always runs before a(...) on the same helper. A null helper skips both.
                activity.billingHelper.b();
                activity.billingHelper.a(activity, "managednew65", 12345, activity.purchaseFinishedListener, "");
            }
        } catch (Exception e) {
            // Any exception from the checks or calls is printed, and the dialog stays dismissed.
            e.printStackTrace();
        }
    }
}
