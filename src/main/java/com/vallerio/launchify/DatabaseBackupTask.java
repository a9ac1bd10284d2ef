/*
 * Copies the app's LauncherDB database file to a timestamped .db file under the external storage
 * directory on a background thread. A progress dialog shows during the copy and a toast reports
 * the result. onPreExecute shows the dialog, doInBackground delegates to doBackup, and
 * onPostExecute delegates to showResult. doBackup and showResult share the outcome through the
 * success and backupFile fields rather than the AsyncTask result, which is always null.
 */
package com.vallerio.launchify;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DatabaseBackupTask extends AsyncTask<Void,Void,Void> {
    final SettingsActivity activity;
    DatabaseBackupTask(SettingsActivity activity) {
        this.activity = activity;
        // created once the activity is set, so the dialog has a context
        this.progressDialog = new ProgressDialog(activity);
    }
    private final ProgressDialog progressDialog;
    /**
     * Becomes true only after a full copy; it stays false when external storage cannot be written
     * or the source database does not exist.
     */
    private boolean success = false;
    /**
     * Assigned in doBackup before any check, so showResult can print its path even when nothing
     * was written.
     */
    File backupFile;

    protected Void doBackup(Void... params) {

        File sdCardDir = Environment.getExternalStorageDirectory();
        File dataDir = Environment.getDataDirectory();
        String currentDBPath = "//data//com.vallerio.launchify//databases//LauncherDB";
        String backupDBFolderPath = "data/launchify/backups/db";
        // Uses the current epoch milliseconds, for example launchify1500000000000.db, so each
        // backup gets its own file name.
        String backupDBPath = "launchify" + System.currentTimeMillis()
                + ".db";
        // java.io.File collapses the doubled slashes, giving <data
        // dir>/data/com.vallerio.launchify/databases/LauncherDB.
        File currentDB = new File(dataDir, currentDBPath);
        File backupDBFolder = new File(sdCardDir, backupDBFolderPath);
        backupFile = new File(sdCardDir, backupDBFolderPath + '/' + backupDBPath);
        try {
            if(sdCardDir.canWrite()) {
                if(!backupDBFolder.exists()){
                    // If the folders cannot be created, the FileOutputStream below throws
                    // FileNotFoundException, which leaves success false.
                    backupDBFolder.mkdirs();
                }

                    InputStream in = null;

                    OutputStream out = null;
                    try {
                        if (currentDB.exists()) {
                            in = new FileInputStream(currentDB);
                            out = new FileOutputStream(backupFile);

                            // Copies in 1 KB chunks until read returns -1 at end of stream, so a
                            // 2500-byte file is written as 1024, 1024 and 452 bytes.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            out.flush();
                            out.close();
                            in.close();
                            success=true;
                        }
                    } catch (FileNotFoundException fnfe1) {
                        success=false;
                        fnfe1.printStackTrace();
                    }




            }
        } catch(IOException e) {
            // Catches IOException from read, write, flush or close, which the inner catch for
            // FileNotFoundException does not handle.
            success=false;
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the main thread after doBackup, dismisses the dialog if it is still showing, and
     * builds the toast text from backupFile and the success flag.
     */
    protected void showResult(Void doBackupResult) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (success) {
            Toast.makeText(activity,
                    backupFile.getAbsolutePath()+ " \r\ncreate backup successful", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, backupFile.getAbsolutePath()+ " \r\nbackup failed",
                    Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("create backup");
        progressDialog.show();
    }
    @Override
    protected Void doInBackground(Void[] params) {
        return doBackup(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }
}
