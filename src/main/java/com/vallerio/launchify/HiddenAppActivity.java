/*
 * Screen for hiding or unhiding apps, done by setting the status column of each app's
 * AppUsageHistory row. updateHiddenApp asks hasUsageRecord whether a row exists, then updates it
 * or inserts a new one, and after either path starts HiddenAppLoader on the thread pool. Unlike
 * CustomAppActivity, it refreshes neither the notification nor the widget.
 */
package com.vallerio.launchify;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.vallerio.adapter.HiddenAppListAdapter;
import com.vallerio.database.UsageDatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HiddenAppActivity extends Activity
{

	Context context;
	ListView listView;
	HiddenAppListAdapter adapter;

	ArrayList packageNames;
	ArrayList statuses;

	public HiddenAppActivity()
	{

	}

	/**
	 * True when at least one AppUsageHistory row has this package name. A failed query leaves
	 * countRow at 0 and returns false, which sends the caller down the insert path.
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

	public void updateHiddenApp(boolean isHidden, String package_name)
	{
		if (hasUsageRecord(package_name))
		{
			try
			{
				UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
				SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

				ContentValues value = new ContentValues();
				// Writes 1 or 0 to every row for the package, so writing 0 also clears a custom
				// status of 2 set by CustomAppActivity.
				if (isHidden)
				{
					value.put("status", "1");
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
					// The current time is formatted and parsed back through
					// MyApplication.dateFormat, so the date column keeps only the fields that
					// format holds. A parse failure leaves currentDate null, getTime throws, and
					// the outer catch skips the insert.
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
				// A new row gets status 1 whatever isHidden is, with 0 minutes and null hour
				// columns.
				value.put("status", 1);
				dataBase.insert("AppUsageHistory", null, value);
				dbHelper.close();
				dataBase.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		// The loader starts after either branch, including when the database write failed.
		HiddenAppLoader r = new HiddenAppLoader(this);
		r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
		setContentView(R.layout.activity_hidden_app);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		context = this;

		listView = (ListView) findViewById(R.id.lv_hidden_app_list);

		HiddenAppLoader r = new HiddenAppLoader(this);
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

}
