/*
 * Registers a geofence for each saved location once the Google API client connects. Each location
 * gets its own GeofencingRequest and its own PendingIntent aimed at GeofenceIntentService.
 * LauncherReceiver builds this object with its location list and supplies the context, preferences
 * and client read here. The outcome of each registration goes to a GeofenceResultCallback.
 */
package com.vallerio.launchify.receiver;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallerio.launchify.GeofenceIntentService;
import com.vallerio.util.AppUsageUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

class GeofenceConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final LauncherReceiver receiver;

    final List locations;

    GeofenceConnectionCallbacks(LauncherReceiver receiver, List locations) {
        this.receiver = receiver;
        this.locations = locations;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("Add geofence", "Connecting to GoogleApiClient suspended.");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        List geofenceList;
        // The radius is in meters, so each place becomes a 1000 m circle around the stored point.
        float radius = 1000.0F;
        // Clears the stored current place name before the geofences are registered again.
        receiver.preferences.putStringPref(receiver.appContext, "PREF_CURRENT_PALCE_NAME", "");
        for (Object place : locations) {
            // Each entry is "latitude,longitude"; for "12.5,77.6" the request id is "12.5,77.6"
            // and the circle is centred on that point.
            String[] location = ((String) place).split(",");
            geofenceList = new ArrayList();

            geofenceList.add(new Geofence.Builder().setRequestId(location[0] + "," + location[1]).setCircularRegion(Double.parseDouble(location[0]), Double.parseDouble(location[1]), radius).setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());

            GeofencingRequest.Builder geofencingRequest = new GeofencingRequest.Builder();
            // INITIAL_TRIGGER_ENTER fires the service at once if the device is already inside the
            // circle when it is registered.
            geofencingRequest.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            geofencingRequest.addGeofences(geofenceList);
            Intent intent = new Intent(receiver.appContext, GeofenceIntentService.class);
            // PendingIntents with an equal Intent and the same request code are one object, so
            // this code is what keeps each location's PendingIntent apart.
            int requestCode = AppUsageUtils.parseAfterDot(location[0]);
            AppUsageUtils.logDebug("createdId", "" + requestCode);
            PendingIntent pendingIntent = PendingIntent.getService(receiver.appContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            LocationServices.GeofencingApi.addGeofences(receiver.apiClient,
                    geofencingRequest.build(), pendingIntent).setResultCallback(new GeofenceResultCallback(this));
        }


    }
}
