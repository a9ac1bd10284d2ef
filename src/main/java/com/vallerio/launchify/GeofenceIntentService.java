package com.vallerio.launchify;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Tracks whether the device is at the saved home or work place and writes it to
 * PREF_CURRENT_PALCE_NAME.
 */
public class GeofenceIntentService extends IntentService
{

	private final String TAG = GeofenceIntentService.class.getName();
	Context context;
	PrefsHelper prefs = new PrefsHelper();

	public GeofenceIntentService()
	{
		// name the worker thread
		super("GeofenceIntentService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null event changes nothing.
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		if (geofencingEvent == null || geofencingEvent.hasError())
		{
			return;
		}
		// Get the transition type.
		int geofenceTransition = geofencingEvent.getGeofenceTransition();

		// Test that the reported transition was of interest.
		if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
				|| geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL
				|| geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
		{

			// Get the geofences that were triggered. A single event can trigger
			// multiple geofences.
			List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

			String requestId = "";

			// The request id of the last triggered geofence is the only one used.
			for (Geofence geofence : triggeringGeofences)
			{
				// the last triggered geofence's request id is used
				requestId = geofence.getRequestId();
			}

			// Enter and dwell both set the place. Home is compared first, so an id equal to both
			// saved places gives "home". Readers must match the stored case: "home" is lowercase
			// and "WORK" is uppercase.
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
					|| geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
			{
				// Log the event when a user enters a geofence.
				AppUsageUtils.logDebug("Enter", requestId);

				// Enter on home latLng
				if (prefs.getStringPref(this.context, "PREF_HOME_LATLANG", "")
						.equalsIgnoreCase(requestId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "home");
				}
				// Enter on work latLng
				else if (prefs.getStringPref(this.context, "PREF_WORK_LATLANG", "").equalsIgnoreCase(requestId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "WORK");
				}

			}
			else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
			{
				AppUsageUtils.logDebug("Exit", requestId);
				if (prefs.getStringPref(this.context, "PREF_HOME_LATLANG", "")
						.equalsIgnoreCase(requestId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "");
				}
				else if (prefs.getStringPref(this.context, "PREF_WORK_LATLANG", "")
						.equalsIgnoreCase(requestId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "");
				}
			}

		}
	}
}
