/*
 * Launches the app named by the tapped item of LauncherMainFragment's main app grid, using the
 * package manager's launch intent for that package.
 */
package com.vallerio.launchify;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Holds the LauncherMainFragment instance
     */
    final LauncherMainFragment fragment;

    /**
     * Constructs the listener
     *
     * @param fragment the LauncherMainFragment instance
     */
    AppItemClickListener(LauncherMainFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * Called when an item has been clicked
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        try {
            // The adapter item's string form is taken as the package name.
            String packageName = parent.getAdapter().getItem(position).toString();
            Intent launchIntent = fragment.context.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // such taps do nothing.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            // Any failure is printed, and then the host activity is closed.
            e.printStackTrace();
            fragment.getActivity().finish();
        }
    }
}
