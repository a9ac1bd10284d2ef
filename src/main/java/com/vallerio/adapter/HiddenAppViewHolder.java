/*
 * Holds one hidden-app row's name, icon and checkbox views so they are found only once per
 * inflated row.
 */
package com.vallerio.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for Hidden Apps
 */
class HiddenAppViewHolder {
    TextView nameView;
    ImageView iconView;
    AppCompatCheckBox checkBox;
}
