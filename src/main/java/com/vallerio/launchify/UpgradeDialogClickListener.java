/*
 * Positive-button handler of the dialog shown by LauncherMainFragment.showUpgradeDialog. It
 * dismisses the dialog, logs Flurry events and checks Google Play services. When they are
 * available, it calls b() and then a(...) with "managednew65" on the host MainActivity's
 * billingHelper.
 */
package com.vallerio.launchify;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class UpgradeDialogClickListener implements DialogInterface.OnClickListener {

    final LauncherMainFragment fragment;

    UpgradeDialogClickListener(LauncherMainFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        FlurryAgent.logEvent("Upgrade_Dialog_Custom_Apps");

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(fragment.context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    // Request code 10. An unresolvable error shows nothing.
                    googleApiAvailability.getErrorDialog(fragment.getActivity(), resultCode, 10).show();
                }
            } else {
                FlurryAgent.logEvent("Upgrade_Custom_Apps");

                // The host activity is cast to MainActivity on every use. A different host throws
                // ClassCastException, which the outer catch prints.
                if (((MainActivity) fragment.getActivity()).billingHelper != null) {
                    ((MainActivity) fragment.getActivity()).billingHelper.b();
                }
                // a(...) runs even when the null check above skipped b(). A null helper then
                // throws, and this inner catch only prints it.
                try {
                    ((MainActivity) fragment.getActivity()).billingHelper.a(fragment.getActivity(), "managednew65", 12345, ((MainActivity) fragment.getActivity()).purchaseFinishedListener, "");
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }
}
