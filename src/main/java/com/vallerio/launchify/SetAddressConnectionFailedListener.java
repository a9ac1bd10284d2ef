package com.vallerio.launchify;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.t;

class SetAddressConnectionFailedListener implements t {
    final SetAddressActivity activity;

    SetAddressConnectionFailedListener(SetAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ConnectionResult result) {
        Log.e("Add geofence", "Connecting to GoogleApiClient failed.");
    }
}
