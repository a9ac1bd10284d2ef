/*
 * Handles a tap on one custom-app checkbox by passing the box's new state and that row's package
 * string to the owning CustomAppActivity. The adapter must have been built with that activity, or
 * the cast fails.
 */
package com.vallerio.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.vallerio.launchify.CustomAppActivity;

/**
 * OnClickListener for Custom Apps checkbox.
 */
class CustomAppClickListener implements View.OnClickListener {
    final int position;
    final CustomAppListAdapter adapter;

    CustomAppClickListener(final CustomAppListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // Android toggles a CheckBox before calling its click listener, so this is the state after
        // the tap.
        boolean isChecked = cb.isChecked();
        ((CustomAppActivity) adapter.activity).updateCustomApp(isChecked, adapter.apps.get(position).toString());
    }
}
