/*
 * Shows the icon of each package in a list, one ImageView per row, held by a WidgetViewHolder kept
 * as the row's tag. getView resolves the package name through PackageManager. It then converts the
 * app's icon drawable to a Bitmap with AppUsageUtils before showing it.
 */
package com.vallerio.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallerio.launchify.R;
import com.vallerio.util.AppUsageUtils;

import java.util.List;

public class WidgetListAdapter extends BaseAdapter {

    /**
     * Items must be Strings, since getView casts them.
     */
    List packageNames;
    private Context context;
    private PackageManager packageManager;

    public WidgetListAdapter(Context context, List packageNames) {
        this.context = context;
        this.packageNames = packageNames;
        // One PackageManager serves every row.
        packageManager = this.context.getPackageManager();

    }

    @Override
    public int getCount() {
        return packageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return packageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WidgetViewHolder holder;
        // A recycled view gets this position's icon, like a new one.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_list_row, null);
            holder = new WidgetViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_widget);
            convertView.setTag(holder);
        } else {
            holder = (WidgetViewHolder) convertView.getTag();
        }
        ApplicationInfo appInfo = null;
        try {
            // A package that isn't installed throws NameNotFoundException; the trace is printed
            // and that row's icon isn't set.
            appInfo = packageManager.getApplicationInfo((String) packageNames.get(position), 0);

            if (appInfo != null) {
                // The drawable is turned into a Bitmap so it can be set with setImageBitmap.
                Bitmap icon = AppUsageUtils.drawableToBitmap(appInfo
                        .loadIcon(packageManager));
                holder.iconView.setImageBitmap(icon);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
