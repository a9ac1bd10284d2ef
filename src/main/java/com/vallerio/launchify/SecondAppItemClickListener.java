/*
 * Does for the overflow app grid what AppItemClickListener does for the main grid: it treats the
 * tapped item's string as a package name and launches that package.
 */
package com.vallerio.launchify;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SecondAppItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final LauncherMainFragment fragment;

    SecondAppItemClickListener(LauncherMainFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        try {
            String packageName = parent.getAdapter().getItem(position).toString();
            Intent launchIntent = fragment.context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Packages with no launch intent are ignored. Any exception is printed and closes the
            // host activity.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.getActivity().finish();
        }
    }
}
