package com.vallerio.launchify.receiver;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.t;

class LauncherConnectionFailedListener implements t {
    final LauncherReceiver receiver;

    LauncherConnectionFailedListener(LauncherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void a(ConnectionResult result) {
        Log.e("Add geofence", "Connecting to GoogleApiClient failed.");
    }
}
