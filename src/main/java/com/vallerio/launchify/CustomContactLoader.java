/*
 * Reloads, off the UI thread, the caller numbers and row ids from customCallInfo into
 * CustomContactActivity, then shows them or an empty view. onPreExecute shows a progress dialog
 * and resets both lists, and doInBackground fills them in step, so recordIds[i] is the row id of
 * callerNumbers[i]. onPostExecute stores in PREF_CUSTOM_CONATCT_STATUS whether any entries exist.
 * When there are entries, it also binds a ContactListAdapter and asks CommonIntentService to send
 * a notification.
 */
package com.vallerio.launchify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.vallerio.adapter.ContactListAdapter;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.util.AppUsageUtils;

import java.util.ArrayList;

class CustomContactLoader extends AsyncTask<Void, Void, Void> {
    /**
     * The loader writes directly into this activity's callerNumbers, recordIds, adapter and view
     * fields.
     */
    final CustomContactActivity activity;
    /**
     * Shown in onPreExecute and dismissed at the end of onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    CustomContactLoader(CustomContactActivity customContactActivity) {
        this.activity = customContactActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            UsageDatabaseHelper usageDatabaseHelper = new UsageDatabaseHelper(activity.context);
            SQLiteDatabase writableDatabase = usageDatabaseHelper.getWritableDatabase();
            // Rows are ordered by caller_name even though only caller_no and _id are read, so the
            // list follows name order.
            Cursor rawQuery = writableDatabase.rawQuery("SELECT * FROM customCallInfo ORDER BY caller_name ASC", null);
            int numberColumn = rawQuery.getColumnIndex("caller_no");
            int idColumn = rawQuery.getColumnIndex("_id");
            // Skips the loop when the table is empty, because the do-while reads a row before it
            // tests moveToNext.
            if (rawQuery.getCount() > 0 && rawQuery.moveToFirst()) {
                do {
                    activity.callerNumbers.add(rawQuery.getString(numberColumn));
                    activity.recordIds.add(rawQuery.getString(idColumn));
                    AppUsageUtils.logDebug("caller data", rawQuery.getString(numberColumn));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            usageDatabaseHelper.close();
            writableDatabase.close();
            return null;
        } catch (Exception e) {
            // On a database error the lists keep whatever rows were read before the failure, and
            // onPostExecute still runs on them.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        // With at least one entry the list is shown and the preference becomes true; with zero
        // entries the empty view is shown and it becomes false.
        if (activity.callerNumbers.size() > 0) {
            activity.adapter = new ContactListAdapter(activity, R.layout.hidden_contact_list_item, activity.callerNumbers);
            activity.listView.setAdapter(activity.adapter);
            activity.adapter.notifyDataSetChanged();
            Intent intent = new Intent(activity.context, CommonIntentService.class);
            intent.putExtra("comman_intent_service", "send_notification");
            activity.context.startService(intent);
            // Visibility is swapped only when the list is currently hidden, so repeated loads with
            // data leave the views as they are.
            if (activity.listView.getVisibility() == View.GONE) {
                activity.listView.setVisibility(View.VISIBLE);
                activity.emptyView.setVisibility(View.GONE);
            }
            activity.prefs.putBooleanPref(activity.context, "PREF_CUSTOM_CONATCT_STATUS", true);
        } else {
            activity.prefs.putBooleanPref(activity.context, "PREF_CUSTOM_CONATCT_STATUS", false);
            if (activity.listView.getVisibility() == View.VISIBLE) {
                activity.listView.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.VISIBLE);
            }
        }
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity.context, null, "Loading application info...");
        super.onPreExecute();
        // Fresh lists each run, created on the UI thread before doInBackground appends to them.
        activity.callerNumbers = new ArrayList<>();
        activity.recordIds = new ArrayList<>();
    }
}
