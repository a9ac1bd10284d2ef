/*
 * Runs background jobs on the IntentService worker thread, choosing the job from the
 * "comman_intent_service" string extra, matched without regard to case: "caller_info" syncs the
 * call log, "send_notification" refreshes the apps notification, and any other value does nothing.
 */
package com.vallerio.launchify;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

public class CommonIntentService extends IntentService
{

	protected PrefsHelper prefs = new PrefsHelper();
	protected Context context;

	public CommonIntentService()
	{
		// name the worker thread
		super("CommonIntentService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// onHandleIntent reads this field, and the service runs onCreate before it delivers any
		// intent, so the field is set in time.
		context = this;
	}

	@Override
	public void onDestroy()
	{
		AppUsageUtils.logDebug("CommonIntentService", "Destroy");
		super.onDestroy();
	}

	/**
	 * Runs the task named by the "comman_intent_service" extra.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		AppUsageUtils.logDebug("CommonIntentService", "Start service");

		String intentAction = "";
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			intentAction = bundle.getString("comman_intent_service");
		}

		if (intentAction.equalsIgnoreCase("caller_info"))
		{
			AppUsageUtils.syncCallLog(context);
		}
		else if (intentAction.equalsIgnoreCase("send_notification"))
		{
			// Below Lollipop the notification flag follows the user's setting, which defaults to
			// true; from Lollipop on the flag is always true.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				// check switch in setting then show notification
				AppUsageUtils.showAppsNotification(context, prefs.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION_POSITION", true));
			}
			else
			{
				AppUsageUtils.showAppsNotification(context, true);
			}
		}
	}
}
