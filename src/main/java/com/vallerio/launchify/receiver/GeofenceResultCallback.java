/*
 * Logs whether a geofence registration succeeded; a failure log carries the Play services status
 * code and message. GeofenceConnectionCallbacks gives each registration its own instance.
 */
package com.vallerio.launchify.receiver;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class GeofenceResultCallback implements ResultCallback<Status> {
    final GeofenceConnectionCallbacks callbacks;

    GeofenceResultCallback(GeofenceConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onResult(Status status)
    {
        if (status.isSuccess())
        {
            Log.e("My sqlite helper", "Registering geofence sucess: ");
        } else
        {
            Log.e("My sqlite helper", "Registering geofence failed: " + status.getStatusCode() + " : " + status.getStatusMessage());
        }
    }
}
