/*
 * Runs once the Google API client connects. It registers one geofence around the coordinates held
 * in latLng and passes the outcome to GeofenceResultCallback, which reads this object's fields to
 * save the address. The geofence is a 1000 m circle that never expires and reports both entry and
 * exit. Transitions go to GeofenceIntentService through a PendingIntent.
 */
package com.vallerio.launchify;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallerio.util.AppUsageUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

class GeofenceAddCallback implements GoogleApiClient.ConnectionCallbacks {

    final SetAddressActivity activity;
    /**
     * Holds latitude at index 0 and longitude at index 1 as decimal strings; a non-numeric value
     * makes Double.parseDouble throw NumberFormatException in onConnected.
     */
    final String[] latLng;
    /**
     * GeofenceResultCallback reads 1 as home and 2 as work.
     */
    final int addressType;
    final String addressLabel;

    GeofenceAddCallback(SetAddressActivity activity, String[] latLng, int addressType, String addressLabel) {
        this.activity = activity;
        this.latLng = latLng;
        this.addressType = addressType;
        this.addressLabel = addressLabel;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("Add geofence", "Connecting to GoogleApiClient suspended.");
    }

    @Override
    public void onConnected(Bundle bundle) {
        List geofences = new ArrayList<>();
        double latitude = Double.parseDouble(latLng[0]), longitude = Double.parseDouble(latLng[1]);
        // The request id is the two strings joined by a comma, for example "18.52,73.85", the same
        // text later stored as the lat-long preference.
        geofences.add(
                new Geofence.Builder().setRequestId(latLng[0] + ',' + latLng[1])
                        .setCircularRegion(latitude, longitude, 1000.0F)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
        GeofencingRequest.Builder geofenceRequestBuilder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, the service is notified at once if the device is already
        // inside the circle when the geofence is added.
        geofenceRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        geofenceRequestBuilder.addGeofences(geofences);
        Intent geofenceRequestIntent = new Intent(activity.context, GeofenceIntentService.class);
        // The request code comes from AppUsageUtils.parseAfterDot on the latitude string; a
        // PendingIntent with the same code and intent is reused, and FLAG_UPDATE_CURRENT replaces
        // its extras.
        int requestCode= AppUsageUtils.parseAfterDot(latLng[0]);
        AppUsageUtils.logDebug("createdId",""+requestCode);
        PendingIntent pendingIntent =
                PendingIntent.getService(activity.context,
                        requestCode, geofenceRequestIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.GeofencingApi.addGeofences(
                activity.googleApiClient,
                geofenceRequestBuilder.build(), pendingIntent)
                .setResultCallback(new GeofenceResultCallback(this));

    }
}
