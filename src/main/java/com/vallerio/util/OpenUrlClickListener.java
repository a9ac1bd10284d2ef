package com.vallerio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.vallerio.launchify.MyApplication;

/**
 * Dialog button handler that closes the dialog and opens MyApplication.linkUrl in whatever app
 * handles a view intent. If no app resolves it, the exception is only logged.
 */
final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    
    OpenUrlClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed before the launch attempt, so it closes even when no handler is
        // found.
        dialog.dismiss();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MyApplication.linkUrl)));
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }
}
