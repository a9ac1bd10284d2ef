/*
 * Receives the status of the geofence registration started by GeofenceAddCallback. On success it
 * stores the parent's label and "lat,lng" text under the work or home preference keys, chosen by
 * addressType, then closes SetAddressActivity through onBackPressed. On failure it only logs the
 * status code and message.
 */
package com.vallerio.launchify;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class GeofenceResultCallback implements ResultCallback<Status> {

    final GeofenceAddCallback parent;

    GeofenceResultCallback(GeofenceAddCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            // 2 selects the work keys and 1 the home keys; any other type still logs success and
            // closes the activity without saving anything.
            if (parent.addressType == 2)  {
                parent.activity.prefs.putStringPref(
                        parent.activity.context, "PREF_WORK_ADDRESS", parent.addressLabel);
                parent.activity.prefs.putStringPref(
                        parent.activity.context, "PREF_WORK_LATLANG",
                        parent.latLng[0] + ',' + parent.latLng[1]);
            }
            else if (parent.addressType == 1) {
                parent.activity.prefs.putStringPref(
                        parent.activity.context, "PREF_HOME_ADDRESS", parent.addressLabel);
                parent.activity.prefs.putStringPref(
                        parent.activity.context, "PREF_HOME_LATLANG",
                        parent.latLng[0] + ',' + parent.latLng[1]);
            }


            Log.e("My sqlite helper", "Registering geofence sucess: ");
            parent.activity.onBackPressed();
        }
        else {
            Log.e("My sqlite helper", "Registering geofence failed: " + status.getStatusCode() + " : " + status.getStatusMessage());
        }
    }
}
