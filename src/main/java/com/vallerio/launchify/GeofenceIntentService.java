package com.vallerio.launchify;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.google.android.gms.location.j;
import com.google.android.gms.location.m;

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
		m geofencingEvent = m.a(intent);

		if (geofencingEvent == null || geofencingEvent.a())
		{
			return;
		}
		// Get the transition type.
		int geofenceTransition = geofencingEvent.b();

		// Test that the reported transition was of interest (1 enter, 4 dwell, 2 exit).
		if (geofenceTransition == 1
				|| geofenceTransition == 4
				|| geofenceTransition == 2)
		{

			// Get the geofences that were triggered. A single event can trigger
			// multiple geofences.
			List triggeringGeofences = geofencingEvent.c();

			String placePlaceId = "";

			// The request id of the last triggered geofence is the only one used.
			for (j geofence : (List<j>) triggeringGeofences)
			{
				// the last triggered geofence's request id is used
				placePlaceId = geofence.a();
			}

			// Enter and dwell both set the place. Home is compared first, so an id equal to both
			// saved places gives "home". Readers must match the stored case: "home" is lowercase
			// and "WORK" is uppercase.
			if (geofenceTransition == 1
					|| geofenceTransition == 4)
			{
				// Log the event when a user enters a geofence.
				AppUsageUtils.logDebug("Enter", "" + placePlaceId);

				// Enter on home latLng
				if (prefs.getStringPref(this.context, "PREF_HOME_LATLANG", "")
						.equalsIgnoreCase(placePlaceId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "home");
				}
				// Enter on work latLng
				else if (prefs.getStringPref(this.context, "PREF_WORK_LATLANG", "").equalsIgnoreCase(placePlaceId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "WORK");
				}

			}
			else if (geofenceTransition == 2)
			{
				AppUsageUtils.logDebug("Exit", "" + placePlaceId);
				if (prefs.getStringPref(this.context, "PREF_HOME_LATLANG", "")
						.equalsIgnoreCase(placePlaceId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "");
				}
				else if (prefs.getStringPref(this.context, "PREF_WORK_LATLANG", "")
						.equalsIgnoreCase(placePlaceId))
				{
					prefs.putStringPref(this.context, "PREF_CURRENT_PALCE_NAME", "");
				}
			}

		}
	}
}
