/*
 * Builds, off the UI thread, the list of launchable apps for HiddenAppActivity with a status for
 * each app, then binds it to a HiddenAppListAdapter. Status-1 packages from AppUsageHistory come
 * first, followed by the remaining launchable apps, sorted case-insensitively, each with status 0.
 * onPreExecute shows a progress dialog and resets the activity's parallel packageNames and
 * statuses lists, and doInBackground fills them. onPostExecute binds the adapter, asks
 * CommonIntentService to send a notification, runs a WidgetProvider UPDATE_SERVICE pass and
 * dismisses the dialog.
 */
package com.vallerio.launchify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.vallerio.adapter.HiddenAppListAdapter;
import com.vallerio.database.UsageDatabaseHelper;
import com.vallerio.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Collections;

class HiddenAppLoader extends AsyncTask<Void, Void, Void> {
    /**
     * This task writes directly into the activity's packageNames, statuses, adapter and listView
     * fields.
     */
    final HiddenAppActivity activity;
    private ProgressDialog progressDialog = null;

    HiddenAppLoader(HiddenAppActivity hiddenAppActivity) {
        this.activity = hiddenAppActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            UsageDatabaseHelper usageDatabaseHelper = new UsageDatabaseHelper(activity.context);
            SQLiteDatabase writableDatabase = usageDatabaseHelper.getWritableDatabase();
            // GROUP BY gives one row per package, and the WHERE clause makes every parsed status
            // 1.
            Cursor rawQuery = writableDatabase.rawQuery("SELECT * FROM AppUsageHistory WHERE status=1 GROUP BY package_name", null);
            int packageColumn = rawQuery.getColumnIndex("package_name");
            int statusColumn = rawQuery.getColumnIndex("status");
            // Skips the loop when no rows match, because the do-while reads a row before it tests
            // moveToNext.
            if (rawQuery.getCount() > 0 && rawQuery.moveToFirst()) {
                do {
                    activity.packageNames.add(rawQuery.getString(packageColumn));
                    activity.statuses.add(Integer.parseInt(rawQuery.getString(statusColumn)));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            usageDatabaseHelper.close();
            writableDatabase.close();
        } catch (Exception e) {
            // A database failure is only logged, and the list falls back to the rows read so far
            // plus the installed apps.
            e.printStackTrace();
        }
        ArrayList otherPackages = new ArrayList();
        PackageManager packageManager = activity.getPackageManager();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            try {
                // Adds only apps with a launcher entry that are not already listed as status 1.
                // Their statuses are all 0, so sorting the names later cannot pair them with a
                // different status.
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null && !activity.packageNames.contains(applicationInfo.packageName)) {
                    otherPackages.add(applicationInfo.packageName);
                    activity.statuses.add(0);
                }
            } catch (Exception e2) {
                // A failing package is logged and skipped; the loop goes on with the rest.
                e2.printStackTrace();
            }
        }
        // E.g. names [com.x] with statuses [1] plus found apps [com.b, com.A] give names [com.x,
        // com.A, com.b] and statuses [1, 0, 0].
        Collections.sort(otherPackages, String.CASE_INSENSITIVE_ORDER);
        activity.packageNames.addAll(otherPackages);
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.adapter = new HiddenAppListAdapter(activity, R.layout.hidden_app_list_item, activity.packageNames, activity.statuses);
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
        // After every load, CommonIntentService is started with a send_notification request.
        Intent intent = new Intent(activity.context, CommonIntentService.class);
        intent.putExtra("comman_intent_service", "send_notification");
        activity.context.startService(intent);
        Intent widgetIntent = new Intent(activity.context, WidgetProvider.class);
        widgetIntent.setAction("UPDATE_SERVICE");
        // Calling onReceive directly on a new instance, rather than broadcasting, runs the
        // UPDATE_SERVICE handling synchronously here on the UI thread.
        new WidgetProvider().onReceive(activity.context, widgetIntent);
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity.context, null, "Loading application info...");
        super.onPreExecute();
        // Fresh lists each run, so a reload does not append to the previous results.
        activity.packageNames = new ArrayList<>();
        activity.statuses = new ArrayList<>();
    }
}
