/*
 * Lists apps by package name, each with its label, icon and a checkbox, and routes checkbox taps
 * to CustomAppActivity through CustomAppClickListener. Item strings are resolved through
 * PackageManager. checkedStates is read in parallel by position, so it needs an entry for each app
 * shown. A row whose package isn't found only has its listener set.
 */
package com.vallerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerio.launchify.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Apps list adapter
 */
public class CustomAppListAdapter extends ArrayAdapter {

    Activity activity;
    List apps = null;
    private PackageManager packageManager;
    /**
     * One Integer per app, in the same order as apps; only the value 2 shows as ticked.
     */
    private List checkedStates = null;
    CustomAppViewHolder holder;

    public CustomAppListAdapter(Activity activity, int layoutResId, ArrayList apps, ArrayList checkedStates) {
        super(activity, layoutResId, apps);
        this.activity = activity;
        this.apps = apps;
        this.checkedStates = checkedStates;
        // Fetched once and reused for every row's lookup.
        packageManager = this.activity.getPackageManager();
    }

    @Override
    public int getCount() {
        return ((apps != null) ? apps.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return ((apps != null) ? apps.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hidden_app_list_item, null);
            //The view holder is used to store the views so we dont have to call the findviewbyId each time
            holder = new CustomAppViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_hidden_apps);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            convertView.setTag(holder);
        } else {
            holder = (CustomAppViewHolder) convertView.getTag();
        }
        ApplicationInfo appInfo = null;
        try {
            // Concatenating with "" turns the item into a String. A package that isn't installed
            // throws NameNotFoundException, which is printed and leaves appInfo null.
            appInfo = packageManager.getApplicationInfo("" + apps.get(position), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            holder.nameView.setText(appInfo.loadLabel(packageManager));
            holder.iconView.setImageDrawable(appInfo.loadIcon(packageManager));
            int status = (Integer) checkedStates.get(position);
            // Any value other than 2, including 1 or 0, leaves the box unticked.
            holder.checkBox.setChecked(status == 2);

        }
        // A new listener is set on every call because a recycled row can move to another position,
        // and the listener must report the row now shown.
        holder.checkBox.setOnClickListener(new CustomAppClickListener(this, position));
        return convertView;
    }
}
