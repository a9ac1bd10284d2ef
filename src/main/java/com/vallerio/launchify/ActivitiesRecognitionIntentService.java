package com.vallerio.launchify;

import android.app.IntentService;
import android.content.Intent;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Turns activity recognition results into the PREF_RUNNING_ACTIVITY_RECOGIGATION preference.
 */
public class ActivitiesRecognitionIntentService extends IntentService
{

	PrefsHelper prefs = new PrefsHelper();

	public ActivitiesRecognitionIntentService()
	{
		// name the worker thread
		super("DetectedActivitiesIS");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Called when a new activity detection update is available.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{

		// Get the list of the probable activities associated with the current
		// state of the device.
		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

		// A null result leaves the preference untouched.
		if (result != null)
		{
			DetectedActivity probableActivity = result.getMostProbableActivity();
			AppUsageUtils.logDebug("DetectedActivitiesIS", "activities detected");

			AppUsageUtils.logDebug("DetectedActivitiesIS",
					AppUsageUtils.getActivityLabel(getApplicationContext(), probableActivity.getType())
							+ " " + probableActivity.getConfidence() + "%");

			// Only readings whose logged percentage is above 75 change the preference. IN_VEHICLE
			// stores 0, UNKNOWN leaves the value as it is, and anything else stores -1.
			if (probableActivity.getConfidence() > 75)
			{
				if (probableActivity.getType() == DetectedActivity.IN_VEHICLE)
				{
					prefs.putLongPref(getApplicationContext(), "PREF_RUNNING_ACTIVITY_RECOGIGATION", 0L);
				}
				else if (probableActivity.getType() != DetectedActivity.UNKNOWN)
				{
					prefs.putLongPref(getApplicationContext(), "PREF_RUNNING_ACTIVITY_RECOGIGATION", -1L);
				}

			}
		}

	}
}
