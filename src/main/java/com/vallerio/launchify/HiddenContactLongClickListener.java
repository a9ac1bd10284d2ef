package com.vallerio.launchify;

import android.view.View;
import android.widget.AdapterView;

class HiddenContactLongClickListener implements AdapterView.OnItemLongClickListener {
    final HiddenContactActivity activity;

    HiddenContactLongClickListener(HiddenContactActivity hiddenContactActivity) {
        this.activity = hiddenContactActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes recordIds, which the loader fills in the same order as the
        // callerNumbers shown.
        HiddenContactActivity.showDeleteDialog(activity, adapterView, activity.recordIds.get(position).toString());
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
