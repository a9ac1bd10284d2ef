/*
 * Handles a tap on an address suggestion. When AppUsageUtils reports a network connection, it
 * stores the tapped text on SetAddressActivity and starts a new AddressSearchTask with it. Taps
 * made offline are ignored.
 */
package com.vallerio.launchify;

import android.view.View;
import android.widget.AdapterView;

import com.vallerio.util.AppUsageUtils;

class AddressSuggestionClickListener implements android.widget.AdapterView.OnItemClickListener {

    final SetAddressActivity activity;

    AddressSuggestionClickListener(SetAddressActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        if (AppUsageUtils.isNetworkConnected(activity.context)) {
            // Concatenating with "" turns any item into a string, so even a null item becomes
            // text.
            activity.selectedAddress = "" + parent.getItemAtPosition(position);
            activity.addressTask = new AddressSearchTask(activity);
            activity.addressTask.execute(activity.selectedAddress);
        }
    }
}
