package com.vallerio.launchify.receiver;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.api.z;

class GeofenceResultCallback implements z {
    final GeofenceConnectionCallbacks callbacks;

    GeofenceResultCallback(GeofenceConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void handleStatus(Status status)
    {
        if (status.d())
        {
            Log.e("My sqlite helper", "Registering geofence sucess: ");
        } else
        {
            Log.e("My sqlite helper", "Registering geofence failed: " + status.b() + " : " + status.f());
        }
    }

    @Override
    public void a(y result)
    {
        handleStatus((Status)result);
    }
}
