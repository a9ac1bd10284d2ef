/*
 * Places a phone call to the tapped entry of LauncherMainFragment's contact grid. When
 * isMarshmallowOrLater() is true, it first requires the contacts and phone-state permissions.
 */
package com.vallerio.launchify;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.vallerio.util.AppUsageUtils;

class ContactCallClickListener implements AdapterView.OnItemClickListener {

    final LauncherMainFragment fragment;

    ContactCallClickListener(LauncherMainFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        if (AppUsageUtils.isMarshmallowOrLater() && (fragment.context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || fragment.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            // Request code 101. Nothing else happens in this call, so the user has to tap again
            // after granting.
            fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 101);
        } else {
            // The item's string form is split on commas and field 0 is used as the number, e.g.
            // "123,x" dials tel:123. An item with no comma is used whole.
            String[] contactFields = parent.getAdapter().getItem(position).toString().split(",");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // NEW_TASK lets the call screen start from a non-activity context path as its own
            // task.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.setData(Uri.parse("tel:" + contactFields[0]));
            fragment.startActivity(callIntent);
        }
    }
}
