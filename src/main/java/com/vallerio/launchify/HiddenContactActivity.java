package com.vallerio.launchify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerio.adapter.ContactListAdapter;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.PrefsHelper;

import java.util.ArrayList;

/**
 * Lists contacts stored in hiddenCallInfo, which never show in the contact rows. Picking a contact
 * adds it there and removes it from customCallInfo.
 */
public class HiddenContactActivity extends Activity
{

	public final int REQUEST_PICK_CONTACT = 2016;

	Context context;
	ListView listView;
	TextView emptyView;
	ContactListAdapter adapter;
	PrefsHelper prefs = new PrefsHelper();

	ArrayList callerNumbers;
	ArrayList recordIds;

	/**
	 * Asks before removing the hiddenCallInfo row recordId. HiddenContactDeleteListener does the
	 * removal once the user confirms.
	 */
	static void showDeleteDialog(HiddenContactActivity activity, AdapterView parent, String recordId)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder(activity.context, R.style.AppCompatAlertDialogStyle);
		builder.setMessage(R.string.remove_hidden_contact);
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.setPositiveButton(R.string.btn_remove, new HiddenContactDeleteListener(activity, recordId));
		builder.show();
	}

	/**
	 * Removes every customCallInfo number that ends with shortNo.
	 */
	private void removeCustomContact(String shortNo)
	{
		try
		{
			UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
			dbHelper.getWritableDatabase().execSQL("DELETE FROM customCallInfo WHERE caller_no like ?;",
					new Object[]{"%" + shortNo});
			dbHelper.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * True when no stored hidden number ends with shortNo. A database error also gives true.
	 */
	private boolean isNotHiddenContact(String shortNo)
	{
		int countRow = 0;
		try
		{
			UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
					"SELECT * FROM hiddenCallInfo WHERE caller_no like ?", new String[]{"%" + shortNo});
			countRow = cursor.getCount();
			cursor.close();
			dbHelper.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return countRow <= 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK)
		{
			Uri contactData = data.getData();
			Cursor c = getContentResolver().query(contactData, null, null, null, null);
			c.moveToFirst();
			String hiddenNo = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[- )(]", "");
			String hiddenName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			c.close();

			if (!hiddenNo.equalsIgnoreCase(""))
			{
				// The last 10 characters match the same number stored with another prefix.
				String shortNo = hiddenNo.length() > 10 ? hiddenNo.substring(hiddenNo.length() - 10) : hiddenNo;
				removeCustomContact(shortNo);
				if (isNotHiddenContact(shortNo))
				{
					ContentValues value = new ContentValues();
					value.put("caller_no", hiddenNo);
					value.put("caller_name", hiddenName);
					UsageDatabaseHelper dbHelper = new UsageDatabaseHelper(context);
					dbHelper.getWritableDatabase().insert("hiddenCallInfo", null, value);
					dbHelper.close();
				}
				new HiddenContactLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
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
		setContentView(R.layout.activity_hidden_contact);

		setActionBar((Toolbar) findViewById(R.id.tool_bar));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		context = this;

		listView = (ListView) findViewById(R.id.lv_hidden_contact_list);
		emptyView = (TextView) findViewById(R.id.txt_no_hidden_contact_msg);
		listView.setOnItemLongClickListener(new HiddenContactLongClickListener(this));

		new HiddenContactLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_contact_plus, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.action_plus:
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK_CONTACT);
				break;

			default:
				break;
		}
		return false;
	}
}
