package com.vallerio.launchify.receiver;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallerio.launchify.GeofenceIntentService;
import com.vallerio.util.AppUsageUtils;
import com.google.android.gms.common.api.s;
import com.google.android.gms.location.k;
import com.google.android.gms.location.o;

import java.util.ArrayList;
import java.util.List;

class GeofenceConnectionCallbacks implements s {
    final LauncherReceiver receiver;

    final List locations;

    GeofenceConnectionCallbacks(LauncherReceiver r, List list) {
        this.receiver = r;
        locations = list;
    }

    @Override
    public void a(int cause) {
        Log.e("Add geofence", "Connecting to GoogleApiClient suspended.");
    }

    @Override
    public void a(Bundle connectionHint) {
        List geofenceList;
        Float radius = 1000.0F;
        receiver.preferences.putStringPref(receiver.appContext, "PREF_CURRENT_PALCE_NAME", "");
        for (Object place : locations) {
            String[] location = ((String) place).split(",");
            geofenceList = new ArrayList();

            geofenceList.add(new k().a(location[0] + "," + location[1]).a(Double.parseDouble(location[0]), Double.parseDouble(location[1]), radius.floatValue()).a(-1L).a(3).a());

            o geofencingRequest = new o();
            geofencingRequest.a(1);
            geofencingRequest.a(geofenceList);
            Intent intent = new Intent(receiver.appContext, GeofenceIntentService.class);
            int createdId = AppUsageUtils.parseAfterDot(location[0]);
            AppUsageUtils.logDebug("createdId", "" + createdId);
            PendingIntent p = PendingIntent.getService(receiver.appContext, createdId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            com.google.android.gms.location.r.c.a(receiver.apiClient,
                    geofencingRequest.a(), p).a(new GeofenceResultCallback(this));
        }


    }
}
