/*
 * Lets the user pick phone contacts for the customCallInfo table. The plus menu item opens the
 * contact picker. onActivityResult then strips the number, deletes matching hiddenCallInfo rows,
 * inserts into customCallInfo if no row there matches, and starts CustomContactLoader on the
 * thread pool. Both tables are matched on the last ten characters of the number with a
 * leading-wildcard LIKE, so stored numbers with a different prefix still match.
 */
package com.vallerio.launchify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerio.adapter.ContactListAdapter;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import java.util.ArrayList;

public class CustomContactActivity extends Activity
{

	Context context;
	ListView listView;
	TextView emptyView;
	ContactListAdapter adapter;
	PrefsHelper prefs = new PrefsHelper();

	ArrayList callerNumbers;
	ArrayList recordIds;

	private Toolbar toolbar;

	public CustomContactActivity()
	{

	}

	/**
	 * Asks before removing recordId. CustomContactDeleteListener does the removal once the user
	 * confirms.
	 */
	void showRemoveDialog(String recordId)
	{

		AlertDialog.Builder builder =
				new AlertDialog.Builder(context,
						R.style.AppCompatAlertDialogStyle);
		builder.setMessage(R.string.remove_custom_contact);

		builder.setNegativeButton(R.string.btn_cancel,
				null);

		builder.setPositiveButton(R.string.btn_remove, new CustomContactDeleteListener(this, recordId));
		builder.show();

	}

	/**
	 * Inserts the full stripped number and the display name with no duplicate check;
	 * onActivityResult calls isNotCustomContact first.
	 */
	private void addCustomContact(String callerno, String callername)
	{

		try
			{
				UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
				SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

				ContentValues value = new ContentValues();

				value.put("caller_no", callerno);
				value.put("caller_name", callername);
				dataBase.insert("customCallInfo", null, value);
			dbHelper.close();
			dataBase.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
	}

	private void removeHiddenContact(String caller_no)
	{
		// Strips hyphens, spaces and parentheses. The "%" + number pattern then deletes every row
		// whose caller_no ends with it, so "5551234567" matches "+15551234567".
		caller_no = caller_no.replaceAll("[- )(]", "");
		
		try
		{
			UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
			SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

			dataBase.execSQL("DELETE FROM " + "hiddenCallInfo"
					+ " WHERE " + "caller_no" + " like ?;", new Object[]{"%" + caller_no});
			
			dataBase.close();
			dbHelper.close();
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true when no customCallInfo row ends with caller_no. If the query throws, countRow
	 * stays 0 and the result is also true, so the contact is added.
	 */
	private boolean isNotCustomContact(String caller_no)
	{
		boolean notFound = false;
		int countRow = 0;

		try
		{
			UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
			SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

			Cursor cursor =
					dataBase.rawQuery("SELECT * FROM " +
							"customCallInfo" +
							" WHERE " +
							"caller_no" +
							" like ?", new String[]{"%" + caller_no});
			countRow = cursor.getCount();
			cursor.close();

			dbHelper.close();
			dataBase.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (countRow <= 0)
		{
			notFound = true;
		}

		return notFound;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only handles results for this screen's pick request that the user confirmed.
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK)
		{
			Uri contactData = data.getData();
			Cursor c =
					getContentResolver().query(contactData, null, null, null, null);
			c.moveToFirst();

			int phoneColumnIndex = c.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameColumnIndex = c.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

			String customNo = c.getString(phoneColumnIndex);

			// For example, "+1 (555) 123-4567" becomes "+15551234567". A number made only of these
			// characters becomes empty and is skipped, and the cursor is still closed below.
			customNo = customNo.replaceAll("[- )(]", "");
			if (!customNo.equalsIgnoreCase(""))
			{
				AppUsageUtils.logDebug("Custom no", customNo + "");

				String customName = c.getString(nameColumnIndex);

				// last 10 digits are used to match existing entries
				String shortNo = customNo;
				// For the 12-character "+15551234567" the substring from 2 to 12 gives
				// "5551234567"; a number of ten characters or fewer is used whole.
				if (customNo.length() > 10)
				{
					shortNo = customNo.substring(customNo.length() - 10, customNo.length());
				}
				// remove the number from hidden contacts
				removeHiddenContact(shortNo);
				// The hidden entry is deleted whether or not the contact is already custom. Only
				// the insert depends on this check, and it stores the full number rather than
				// shortNo.
				if (isNotCustomContact(shortNo))
				{
					addCustomContact(customNo, customName);
				}

				CustomContactLoader r = new CustomContactLoader(this);
				r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			c.close();
		}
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
		setContentView(R.layout.activity_custom_contact);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		context = this;

		listView = (ListView) findViewById(R.id.lv_custom_contact_list);
		emptyView =
					(TextView) findViewById(R.id.txt_no_custom_contact_msg);

		listView
					.setOnItemLongClickListener(new CustomContactLongClickListener(this));

		CustomContactLoader r = new CustomContactLoader(this);
		r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_contact_plus, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				break;

			case R.id.action_plus:

				// Picking from Phone.CONTENT_URI returns a phone data row, which lets
				// onActivityResult read Phone.NUMBER and Phone.DISPLAY_NAME from the returned URI.
				Intent intent =
						new Intent(Intent.ACTION_PICK,
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, REQUEST_PICK_CONTACT);

				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the contact pick.
	 */
	public final int REQUEST_PICK_CONTACT = 2015;

}
