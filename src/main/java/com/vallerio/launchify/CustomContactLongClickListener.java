package com.vallerio.launchify;

import android.view.View;
import android.widget.AdapterView;

class CustomContactLongClickListener implements AdapterView.OnItemLongClickListener {
    final CustomContactActivity activity;

    CustomContactLongClickListener(CustomContactActivity customContactActivity) {
        this.activity = customContactActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes recordIds, which the loader fills in the same order as the
        // callerNumbers shown.
        activity.showRemoveDialog(activity.recordIds.get(position).toString());
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
