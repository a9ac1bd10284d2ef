package com.vallerio.launchify;

import android.content.DialogInterface;

class MainUpgradeDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainUpgradeDialogListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        com.b.a.a.a("Upgrade_Dialog_Custom_Apps");

        try {
            com.google.android.gms.common.b googleApiAvailability = com.google.android.gms.common.b.a();
            int resultCode = googleApiAvailability
                    .a(activity.context);
            if (resultCode != 0) {
                if (googleApiAvailability.a(resultCode)) {
                    googleApiAvailability
                            .a(activity, resultCode, 10)
                            .show();
                }
            } else if (activity.billingHelper != null) {
                activity.billingHelper.b();
                activity.billingHelper.a(activity, "managednew65", 12345, activity.purchaseFinishedListener, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
