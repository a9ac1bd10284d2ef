/*
 * Feeds the home-screen widget grid with icons of the most used apps, showing at most six.
 * onDataSetChanged builds a where clause covering today and the five days before it, and stores
 * the package names returned by AppUsageUtils. getCount and getViewAt read that stored list. Each
 * row gets the app's icon and a fill-in intent carrying the package name, which merges with the
 * click template WidgetProvider sets on the grid.
 */
package com.vallerio.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.vallerio.launchify.MyApplication;
import com.vallerio.launchify.R;
import com.vallerio.util.AppUsageUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory { 
    private Context context = null; 
    private List items = null;
    private PackageManager packageManager;
    
    //Initialize the adapter
    public WidgetListFactory(Context context, Intent intent) { 
        this.context = context; 
        packageManager = this.context.getPackageManager();
    }

    @Override 
    public int getCount() { 
        // Caps the grid at six: a list of 9 shows 6, and a list of 4 shows 4.
        return items.size() > 6 ? 6 : items.size(); 
    } 

    @Override 
    public long getItemId(int position) { 
        // The position serves as the id. hasStableIds reports true on that basis.
        return position; 
    } 

    @Override 
    public RemoteViews getLoadingView() { 
        // Returning null lets the widget host show its default loading view.
        return null; 
    } 

    @Override 
    public RemoteViews getViewAt(int position) { 
        final RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_row); 
        
        try {
			// A package that is not installed throws NameNotFoundException. The row is still
			// returned, just without an icon.
			final ApplicationInfo applicationInfo = packageManager.getApplicationInfo((String) items.get(position), 0);
			//Set the image 
			if (applicationInfo != null) { 
				row.setImageViewBitmap(R.id.img_widget, AppUsageUtils.drawableToBitmap(applicationInfo.loadIcon(packageManager))); 
			} 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        Bundle extras = new Bundle(); 
        // WidgetProvider reads this same key when it handles launch_app_action, so the two names
        // must match.
        extras.putString("EXTRA_ITEM", (String)items.get(position)); 
        Intent fillInIntent = new Intent(); 
        fillInIntent.putExtras(extras); 
        row.setOnClickFillInIntent(R.id.widget_list_row, fillInIntent);
        
        return row; 
    } 

    @Override 
    public int getViewTypeCount() { 
        return 2; 
    } 

    @Override 
    public boolean hasStableIds() { 
        return true; 
    } 

    @Override 
    public void onCreate() { 
    } 

    @Override 
    public void onDataSetChanged() { 
        String whereClause = "";
    	
        try {
			final Calendar startDate = Calendar.getInstance();
			// Starting one day ahead offsets the decrement at the top of the loop, so i = 0 is
			// today and i = 5 is five days ago.
			startDate.add(Calendar.DAY_OF_YEAR, 1);
			for (int i = 0; i <= 5; i++) {
				startDate.add(Calendar.DAY_OF_YEAR, -1);
		        
				// Formatting and reparsing through MyApplication.dateFormat drops any fields the
				// pattern does not include, giving that day's millis as the format sees it.
				long dayMillis = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(startDate.getTime())).getTime();
				if(i == 0){
					// With six days d0 to d5 this yields date like 'd0' or date like 'd1' ... or
					// date like 'd5. The closing quote is appended after the loop.
					whereClause += "date like '" + dayMillis;
				}
				else{
					whereClause += "' or date like '" + dayMillis;
				}
			}
			whereClause += "'";
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        items = AppUsageUtils.getMostUsedApps(context, whereClause);
    } 

    @Override 
    public void onDestroy() { 
    } 
}
