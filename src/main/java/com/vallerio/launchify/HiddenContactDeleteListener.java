/*
 * Handles the confirm button of a delete dialog. It removes one row from hiddenCallInfo by its _id
 * and then reloads the activity's list with a new HiddenContactLoader.
 */
package com.vallerio.launchify;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.vallerio.database.UsageDatabaseHelper;

class HiddenContactDeleteListener implements DialogInterface.OnClickListener
{
    final HiddenContactActivity activity;
    final String recordId;

    HiddenContactDeleteListener(HiddenContactActivity hiddenContactActivity, String recordId) {
        this.activity = hiddenContactActivity;
        this.recordId = recordId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            UsageDatabaseHelper usageDatabaseHelper = new UsageDatabaseHelper(activity.context);
            SQLiteDatabase writableDatabase = usageDatabaseHelper.getWritableDatabase();
            // The id is passed as a bound argument, not spliced into the SQL text.
            writableDatabase.execSQL("DELETE FROM hiddenCallInfo WHERE _id = ?;", new Object[]{this.recordId});
            writableDatabase.close();
            usageDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reload runs whether or not the delete succeeded, so after a failure the list still
        // shows the row.
        new HiddenContactLoader(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
