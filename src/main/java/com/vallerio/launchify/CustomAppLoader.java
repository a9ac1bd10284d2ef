/*
 * Builds, off the UI thread, the list of launchable apps for CustomAppActivity with a status for
 * each app, then binds it to a CustomAppListAdapter. onPreExecute shows a progress dialog and
 * replaces the activity's packageNames and statuses lists. doInBackground fills them from the
 * AppUsageHistory table and the PackageManager, and onPostExecute binds them to the list view and
 * dismisses the dialog. The two lists are parallel, index for index, and the adapter receives them
 * as a pair.
 */
package com.vallerio.launchify;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.vallerio.adapter.CustomAppListAdapter;
import com.vallerio.database.UsageDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

class CustomAppLoader extends AsyncTask<Void, Void, Void>
{
    /**
     * This task writes directly into the activity's packageNames, statuses, adapter and listView
     * fields.
     */
    final CustomAppActivity activity;
    /**
     * Set in onPreExecute; onPostExecute dismisses it and relies on it having been set.
     */
    private ProgressDialog progressDialog = null;

    CustomAppLoader(CustomAppActivity customAppActivity) {
        this.activity = customAppActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Holds status-1 packages, used only to leave those apps out of the list; they are never
        // shown.
        ArrayList hiddenPackages = new ArrayList();
        ArrayList otherPackages = new ArrayList();
        try {
            UsageDatabaseHelper usageDatabaseHelper = new UsageDatabaseHelper(activity.context);
            SQLiteDatabase writableDatabase = usageDatabaseHelper.getWritableDatabase();
            // GROUP BY package_name yields one row per package, so an app with repeated history
            // rows is collected once.
            Cursor rawQuery = writableDatabase.rawQuery("SELECT * FROM AppUsageHistory WHERE status=1 GROUP BY package_name", null);
            int packageColumn = rawQuery.getColumnIndex("package_name");
            // Skips the loop when no rows match, because the do-while reads a row before it tests
            // moveToNext.
            if (rawQuery.getCount() > 0 && rawQuery.moveToFirst()) {
                do {
                    hiddenPackages.add(rawQuery.getString(packageColumn));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            // Status-2 packages go straight into the shown list ahead of every other app, each
            // paired with its parsed status, which the WHERE clause fixes at 2.
            Cursor rawQuery2 = writableDatabase.rawQuery("SELECT * FROM AppUsageHistory WHERE status=2 GROUP BY package_name", null);
            int customPackageColumn = rawQuery2.getColumnIndex("package_name");
            int statusColumn = rawQuery2.getColumnIndex("status");
            if (rawQuery2.getCount() > 0 && rawQuery2.moveToFirst()) {
                do {
                    activity.packageNames.add(rawQuery2.getString(customPackageColumn));
                    activity.statuses.add(Integer.parseInt(rawQuery2.getString(statusColumn)));
                } while (rawQuery2.moveToNext());
            }
            rawQuery2.close();
            usageDatabaseHelper.close();
            writableDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager packageManager = activity.getPackageManager();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            try {
                // Keeps only apps with a launcher entry that are neither already listed as status
                // 2 nor status 1.
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null && !activity.packageNames.contains(applicationInfo.packageName) && !hiddenPackages.contains(applicationInfo.packageName)) {
                    otherPackages.add(applicationInfo.packageName);
                    // Every appended package gets 0, so sorting otherPackages afterwards keeps the
                    // two lists aligned.
                    activity.statuses.add(0);
                }
            } catch (Exception e2) {
                // A failing package is logged and skipped; the loop goes on with the rest.
                e2.printStackTrace();
            }
        }
        // Sorts case-insensitively, e.g. [zoo, Alpha, beta] becomes [Alpha, beta, zoo]. With one
        // status-2 app the result is names [app2, Alpha, beta, zoo] and statuses [2, 0, 0, 0].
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
        // The adapter receives the parallel lists themselves, so position i pairs packageNames[i]
        // with statuses[i].
        activity.adapter = new CustomAppListAdapter(activity, R.layout.hidden_app_list_item, activity.packageNames, activity.statuses);
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
        this.progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(activity.context, null, "Loading application info...");
        super.onPreExecute();
        // Each run gets fresh lists, so a reload does not append to earlier results. This runs on
        // the UI thread before doInBackground touches them.
        activity.packageNames = new ArrayList<>();
        activity.statuses = new ArrayList<>();
    }
}
