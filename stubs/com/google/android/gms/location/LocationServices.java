/* Stand-in for Play services' LocationServices: its API name and its geofencing service. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Lacks FusedLocationApi and SettingsApi.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
