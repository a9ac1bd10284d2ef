/*
 * Logs an error when the geofencing client built by LauncherReceiver fails to connect. No
 * resolution or retry is attempted, so that attempt registers no geofences.
 */
package com.vallerio.launchify.receiver;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class LauncherConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final LauncherReceiver receiver;

    LauncherConnectionFailedListener(LauncherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("Add geofence", "Connecting to GoogleApiClient failed.");
    }
}
