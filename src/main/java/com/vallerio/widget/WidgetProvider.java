/*
 * Draws and drives the home-screen widget: a grid fed by WidgetService, plus a tap on the main
 * layout that opens MainActivity. onUpdate builds each widget's views and attaches the grid
 * adapter and two broadcast PendingIntents back to this provider. Request code 0 carries
 * callMainAction. Request code 1 is the grid click template, to which WidgetListFactory's fill-in
 * adds the package name. onReceive routes these broadcasts: launch_app_action starts the tapped
 * app, UPDATE_SERVICE rebinds the grid for all instances through pushWidgetUpdate, and
 * callMainAction opens MainActivity. Each broadcast is then passed to the base class.
 */
package com.vallerio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.vallerio.launchify.MainActivity;
import com.vallerio.launchify.R;

public class WidgetProvider extends AppWidgetProvider {	
	/**
	 * The PendingIntent in onUpdate and the check in onReceive share this action string, so both
	 * must use the same value.
	 */
	public final String callMainAction = "call_main_actvity";

	private void startMainActivity(Context context){
		final Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is required because a receiver context is not an activity and cannot start one
		// into an existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(ctx, appWidgetManager, appWidgetId, newOptions);

        // A resize or option change reruns the full update for just this widget id.
        onUpdate(ctx, appWidgetManager, new int[]{appWidgetId});
    }

	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        System.out.println("onEnabled");
	}
	
    @Override 
    public void onReceive(Context context, Intent intent) {
    	if(intent.getAction().equals("launch_app_action")){
			try
			{ 
		 		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID); 
		 		final String itemName = intent.getStringExtra("EXTRA_ITEM");

				PackageManager packMan = context.getPackageManager();
				// This returns null when the package is missing or has no launcher entry, and the
				// tap then does nothing.
				final Intent launchIntent = packMan.getLaunchIntentForPackage(itemName);
				if(launchIntent != null) {
					 launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					 context.startActivity(launchIntent); 
				} 
			} 
			catch (Exception exception){
				exception.printStackTrace();
			}
		}
    	else if(intent.getAction().equals("UPDATE_SERVICE")){
    			pushWidgetUpdate(context);
    	}
    	else if(intent.getAction().equals(callMainAction)){
    		startMainActivity(context);
    	}
    	// Calling the base class after the custom actions lets standard widget broadcasts still
    	// reach onUpdate, onEnabled and onAppWidgetOptionsChanged.
    	super.onReceive(context, intent); 
	}

	private void pushWidgetUpdate(Context context) {
		final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
		final Intent i = new Intent(context, WidgetService.class); 	
		view.setRemoteAdapter(R.id.gridViewWidget, i); 
		final ComponentName thisWidget = new ComponentName(context, WidgetProvider.class); 
		// This makes the host call onDataSetChanged in the factory of every instance, which
		// reloads the usage list.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.gridViewWidget);
		final Intent clickIntent = new Intent(context, WidgetProvider.class); 
		clickIntent.setAction("launch_app_action");
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.gridViewWidget); 
		// Setting the service intent's URI as data makes this intent differ from others with the
		// same action. Matching intents share one PendingIntent per request code, and
		// FLAG_UPDATE_CURRENT replaces its extras.
		clickIntent.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME))); 
		final PendingIntent clickPIntent = PendingIntent.getBroadcast(context, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		view.setPendingIntentTemplate(R.id.gridViewWidget, clickPIntent); 
		appWidgetManager.updateAppWidget(thisWidget, view);
	}

    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {   
    	// Each id gets its own RemoteViews, and the loop pushes each set to only that id.
    	for (int i=0; i<appWidgetIds.length; i++) {
    		final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

    		final Intent onClickIntent = new Intent(context, WidgetProvider.class);
    		onClickIntent.setAction(callMainAction);
    		final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		// Taps on the main layout outside grid items broadcast callMainAction, which onReceive
    		// turns into a MainActivity launch.
    		view.setOnClickPendingIntent(R.id.llayout_main, onClickPendingIntent);
    		
    		//Create an intent with the RemoteViewsService as data source for the collection view 
    		final Intent serviceIntent = new Intent(context, WidgetService.class); 
    		view.setRemoteAdapter(R.id.gridViewWidget, serviceIntent); 

    		//Refresh the grid data of all widget instances
    		final ComponentName thisWidget = new ComponentName(context, WidgetProvider.class); 
    		// This notifies every instance of the provider on each pass, not just appWidgetIds[i].
    		// With three ids, every grid is told to reload three times.
    		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.gridViewWidget);

    		//Click template for the grid items of this widget
    		final Intent clickIntent = new Intent(context, WidgetProvider.class); 
    		clickIntent.setAction("launch_app_action");
    		// Request code 1, the data URI and the action are the same for every id, so each pass
    		// updates the extras of one shared PendingIntent.
    		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]); 
    		clickIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))); 
    		final PendingIntent clickPIntent = PendingIntent.getBroadcast(context, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
    		view.setPendingIntentTemplate(R.id.gridViewWidget, clickPIntent); 
    		
    		appWidgetManager.updateAppWidget(appWidgetIds[i], view);
    	}

    	super.onUpdate(context, appWidgetManager, appWidgetIds);
	} 
}
