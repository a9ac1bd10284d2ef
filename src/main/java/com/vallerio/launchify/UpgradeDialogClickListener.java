package com.vallerio.launchify;

import android.content.DialogInterface;

class UpgradeDialogClickListener implements DialogInterface.OnClickListener {

    final LauncherMainFragment fragment;

    UpgradeDialogClickListener(LauncherMainFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        com.b.a.a.a("Upgrade_Dialog_Custom_Apps");

        try {
            com.google.android.gms.common.b googleApiAvailability = com.google.android.gms.common.b.a();
            int resultCode = googleApiAvailability.a(fragment.context);
            if (resultCode != 0) {
                if (googleApiAvailability.a(resultCode)) {
                    googleApiAvailability.a(fragment.getActivity(), resultCode, 10).show();
                }
            } else {
                com.b.a.a.a("Upgrade_Custom_Apps");

                if (((MainActivity) fragment.getActivity()).billingHelper != null) {
                    ((MainActivity) fragment.getActivity()).billingHelper.b();
                }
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
