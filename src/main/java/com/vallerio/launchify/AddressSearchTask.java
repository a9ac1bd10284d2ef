package com.vallerio.launchify;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes the address in params[0], then connects SetAddressActivity's client, which registers a
 * geofence there through GeofenceAddCallback.
 */
class AddressSearchTask extends AsyncTask<String, Void, String[]> {

    final SetAddressActivity activity;

    AddressSearchTask(SetAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {
            URL requestUrl = new URL(
                    "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(params[0], "utf-8") + "&key=" + activity.getString(R.string.google_place_api_key));
            BufferedReader in = new BufferedReader(new InputStreamReader(requestUrl.openConnection().getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            JSONObject location = new JSONObject(response.toString()).getJSONArray("results")
                    .getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
            return new String[]{"" + location.getDouble("lat"), "" + location.getDouble("lng")};
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] latLng) {
        // A failed lookup leaves the screen open for another pick.
        if (latLng == null) {
            return;
        }
        activity.googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GeofenceAddCallback(activity, latLng, activity.addressType, activity.selectedAddress))
                .addOnConnectionFailedListener(new SetAddressConnectionFailedListener(activity))
                .build();
        activity.googleApiClient.connect();
    }
}
