/*
 * Fetches place suggestions for typed text from the Google Places autocomplete web service on a
 * background thread and shows them in SetAddressActivity's prediction list. doInBackground returns
 * each prediction's description, or null on a network or JSON error. onPostExecute fills
 * predictionAdapter only while the activity is searching and the network is connected. It shows
 * the list only when at least one suggestion came back.
 */
package com.vallerio.launchify;

import android.os.AsyncTask;
import android.view.View;

import com.vallerio.util.AppUsageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaceAutocompleteTask extends AsyncTask<String, Integer, ArrayList<String>> {

    final SetAddressActivity activity;

    PlaceAutocompleteTask(SetAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> predictions = new ArrayList<>();
        try {
            // params[0] is the query text; it is URL-encoded as UTF-8 so spaces and symbols
            // survive in the query string, and results are requested in English.
            URL requestUrl = new URL(
                    "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(params[0], "utf-8") + "&language=en" + "&key=" + activity.getString(R.string.google_place_api_key));
            URLConnection connection = requestUrl.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line breaks, so the body becomes one string, which JSON parsing
                // accepts.
                stringBuffer.append(line);
            }
            in.close();
            JSONObject jsonObject = new JSONObject(stringBuffer.toString());
            // getString returns the array's JSON text, which is parsed back into a JSONArray; a
            // missing predictions key throws JSONException and the task returns null.
            JSONArray prediction = new JSONArray(jsonObject.getString("predictions"));
            for (int i = 0; i < prediction.length(); i++) {
                predictions.add(((JSONObject) prediction.get(i)).getString("description"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            predictions = null;
        } catch (JSONException e) {
            e.printStackTrace();
            predictions = null;
        }
        return predictions;
    }


    @Override
    protected void onPostExecute(ArrayList<String> predictions) {
        // A null result from an error leaves the current list and its visibility untouched.
        if (activity.isSearching && predictions != null) {

            try {
                // The adapter is cleared before the network check, so when offline the list is
                // emptied but its visibility is not changed.
                activity.predictionAdapter.clear();
                if (AppUsageUtils.isNetworkConnected(activity.context)) {
                    for (String prediction : predictions) {
                        activity.predictionAdapter.add(prediction);
                        activity.predictionAdapter.notifyDataSetChanged();
                    }
                    // An empty result hides the list and a non-empty one shows it; each visibility
                    // change happens only when the current state differs.
                    if (predictions.size() > 0) {
                        if (activity.predictionListView.getVisibility() == View.GONE) {
                            activity.predictionListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (activity.predictionListView.getVisibility() == View.VISIBLE) {
                            activity.predictionListView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
