/*
 * Handles taps on the app and contact notifications, chosen by the "intent" extra. An app tap
 * launches the tapped or last stored package, but shows a lock-screen notification instead while
 * background tracking is off on Lollipop and later. A contact tap places a call or shows that
 * lock-screen notification, and on Marshmallow and later it needs the contacts and phone-state
 * permissions. After a lock-screen tap the regular apps notification is redrawn. Any exception,
 * including one from a missing extra, is printed and the broadcast is dropped.
 */
package com.vallerio.launchify.receiver;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.vallerio.launchify.MyApplication;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.flurry.android.FlurryAgent;

public class NotificationReceiverIntent extends BroadcastReceiver {
	PrefsHelper preferences;
	public NotificationReceiverIntent() {
		preferences = new PrefsHelper();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String itemType= intent.getStringExtra("intent");
			// A null "intent" extra throws here and falls through to the catch.
			if(itemType.equalsIgnoreCase("apps")){
				String item = intent.getStringExtra("EXTRA_ITEM");
				// LOCK_SCREEN means the tap came from the lock-screen notification, so the package
				// stored by the earlier tap is launched.
				if(item.equalsIgnoreCase("LOCK_SCREEN")){


					String appPackgName = preferences.getStringPref(context, "PREF_NOTIFICATION_PAKAGE_NAME", "");

					if(!appPackgName.equalsIgnoreCase("")) {
						PackageManager manager = context.getPackageManager();
						Intent appintent = manager.getLaunchIntentForPackage(appPackgName);
						if(appintent != null){
							// CLEAR_TOP removes activities above an existing instance of the
							// launched one.
							appintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(appintent);
							// ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the
							// launched app is visible.
							context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
						}
					}

					AppUsageUtils.showAppsNotification(context,	preferences.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION_POSITION", true));



				}else{
					// Stored first so that a later LOCK_SCREEN tap can launch this same package.
					preferences.putStringPref(context, "PREF_NOTIFICATION_PAKAGE_NAME", item);
					// While background tracking is on, or before Lollipop, the app opens at once;
					// otherwise a lock-screen notification is shown instead.
					if (MyApplication.isBackgroundTracking || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {

						PackageManager manager = context.getPackageManager();
						Intent appintent = manager.getLaunchIntentForPackage(item);
						if(appintent != null){
							appintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(appintent);
							context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
						}
					} else {
						AppUsageUtils.showLockScreenNotification(context, itemType, "",0);

					}
					FlurryAgent.logEvent("Notification_Onclick");

				}
			}else if(itemType.equalsIgnoreCase("contact")){
				AppUsageUtils.logDebug("Clicked no", intent.getStringExtra("EXTRA_ITEM"));
				String item = intent.getStringExtra("EXTRA_ITEM");
				if(item.equalsIgnoreCase("LOCK_SCREEN")){

					String number = intent.getStringExtra("contact_no");
					if(!item.equalsIgnoreCase("")) {
						if(AppUsageUtils.isMarshmallowOrLater()) {
							if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
								Intent intent_call = new Intent(Intent.ACTION_CALL);
								// NEW_TASK is required when starting an activity from a receiver's
								// context.
								intent_call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent_call.setData(Uri.parse("tel:" + number));
								context.startActivity(intent_call);
							} else {
								NotificationManager nm = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
								// Without both permissions no call is placed and notification 1235
								// is cancelled.
								nm.cancel(1235);
							}
						}else{
							Intent intent_call = new Intent(Intent.ACTION_CALL);
							intent_call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent_call.setData(Uri.parse("tel:" + number));
							context.startActivity(intent_call);
						}
						context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					}

					AppUsageUtils.showAppsNotification(context,	preferences.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION_POSITION", true));
				}else{
					int contactImageId = intent.getIntExtra("contact_img_id",0);

					// The number is the text before the first comma of the item: "a,b" gives "a".
					String number = item.split(",")[0];
					if (MyApplication.isBackgroundTracking || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {

						if(AppUsageUtils.isMarshmallowOrLater()) {
							if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
								Intent intent_call = new Intent(Intent.ACTION_CALL);
								intent_call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent_call.setData(Uri.parse("tel:" + number));
								context.startActivity(intent_call);
							} else {
								NotificationManager nm = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
								nm.cancel(1235);
							}
						}else{
							Intent intent_call = new Intent(Intent.ACTION_CALL);
							intent_call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent_call.setData(Uri.parse("tel:" + number));
							context.startActivity(intent_call);
						}
						context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

					} else {
						if(AppUsageUtils.isMarshmallowOrLater()) {

							if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
								// The whole item and the image id are passed on so the lock-screen
								// notification can show this contact.
								AppUsageUtils.showLockScreenNotification(context, itemType, item, contactImageId);
							} else {
								NotificationManager nm = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
								// In this branch a missing permission cancels notification 123.
								nm.cancel(123);
							}

						}else{
							AppUsageUtils.showLockScreenNotification(context, itemType, item, contactImageId);
						}
					}
					FlurryAgent.logEvent("Notification_contact_Onclick");

				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
