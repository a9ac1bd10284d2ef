/*
 * Writes an error log entry when the Google Play services connection for address setup fails. The
 * result is not inspected and no retry is attempted.
 */
package com.vallerio.launchify;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class SetAddressConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final SetAddressActivity activity;

    SetAddressConnectionFailedListener(SetAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("Add geofence", "Connecting to GoogleApiClient failed.");
    }
}
