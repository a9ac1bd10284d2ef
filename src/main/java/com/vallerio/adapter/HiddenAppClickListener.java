/*
 * Sends a hidden-app checkbox tap to HiddenAppActivity.updateHiddenApp with the box's new state
 * and the row's package string. The adapter's activity must be a HiddenAppActivity.
 */
package com.vallerio.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.vallerio.launchify.HiddenAppActivity;

class HiddenAppClickListener implements View.OnClickListener {
    final int position;
    final HiddenAppListAdapter adapter;


    HiddenAppClickListener(final HiddenAppListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the listener being set only on a CheckBox, as HiddenAppListAdapter
        // does.
        CheckBox cb = (CheckBox) v;
        boolean isChecked = cb.isChecked();

        ((HiddenAppActivity) adapter.activity).updateHiddenApp(isChecked, adapter.apps.get(position)
                .toString());

    }
}
