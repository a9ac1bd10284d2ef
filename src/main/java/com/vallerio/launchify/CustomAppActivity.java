/*
 * Screen for marking apps as custom, done by writing the status column of each app's
 * AppUsageHistory row. updateCustomApp asks hasUsageRecord whether a row exists, then updates it
 * or inserts a new one. After either path it starts CustomAppLoader on the thread pool and
 * refreshes the apps notification and the widget. Status 2 marks a custom app here,
 * HiddenAppActivity uses 1 for hidden, and 0 clears either.
 */
package com.vallerio.launchify;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.vallerio.adapter.CustomAppListAdapter;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.widget.WidgetProvider;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomAppActivity extends Activity
{

	Context context;
	ListView listView;
	CustomAppListAdapter adapter;

	ArrayList packageNames;
	ArrayList statuses;

	private Toolbar toolbar;

	public CustomAppActivity()
	{

	}

	/**
	 * Counts the AppUsageHistory rows for the package. If the query throws, countRow stays 0 and
	 * the method returns false, so the caller goes on to insert a row.
	 */
	private boolean hasUsageRecord(String package_name)
	{
		boolean alreadyExist = false;
		int countRow = 0;

		try
		{
			UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
			SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

			Cursor cursor =
					dataBase.rawQuery("SELECT * FROM " +
							"AppUsageHistory" +
							" WHERE " +
							"package_name" +
							"=?", new String[]{package_name});
			countRow = cursor.getCount();
			cursor.close();

			dbHelper.close();
			dataBase.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (countRow > 0)
		{
			alreadyExist = true;
		}

		return alreadyExist;
	}

	public void updateCustomApp(boolean isCustomApp, String package_name)
	{
		if (hasUsageRecord(package_name))
		{
			try
			{
				UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
				SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

				ContentValues value = new ContentValues();
				// The update writes 2 or 0 to every row with this package name, so writing 0 also
				// clears a hidden status of 1.
				if (isCustomApp)
				{
					value.put("status", "2");
				}
				else
				{
					value.put("status", "0");
				}
				String selection = "package_name=?";
				dataBase.update("AppUsageHistory", value, selection, new String[]{package_name});
				dbHelper.close();
				dataBase.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// create new row and add

			try
			{
				Calendar mCalendar = Calendar.getInstance();
				Date currentDate = null;
				try
				{
					// Formatting the current time with MyApplication.dateFormat and parsing it
					// back keeps only the fields that format holds. If parsing fails, currentDate
					// stays null, getTime throws into the outer catch, and no row is inserted.
					currentDate =
							MyApplication.dateFormat.parse(MyApplication.dateFormat
									.format(mCalendar.getTimeInMillis()));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				long currentOpenedDateinMillis = currentDate.getTime();

				UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
				SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

				ContentValues value = new ContentValues();

				value.put("package_name", package_name);
				value.put("minutes", 0);
				value.put("date",
						"" + currentOpenedDateinMillis);
				// A new row gets status 2 whatever isCustomApp is, with 0 minutes and null hr0 to
				// hr23 columns.
				value.put("status", 2);
				dataBase.insert("AppUsageHistory", null, value);
				dbHelper.close();
				dataBase.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		CustomAppLoader r = new CustomAppLoader(this);
		r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		AppUsageUtils.showAppsNotification(context, false);

		// The widget is refreshed by calling onReceive directly with the UPDATE_SERVICE action
		// rather than by sending a broadcast.
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction("UPDATE_SERVICE");
		WidgetProvider fp = new WidgetProvider();
		fp.onReceive(context, intent);

	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_app);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		context = this;

		listView = (ListView) findViewById(R.id.lv_custom_app_list);

		CustomAppLoader r = new CustomAppLoader(this);
		r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				return true;

			default:
				return false;
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
		FlurryAgent.onPageView();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);

	}

}
