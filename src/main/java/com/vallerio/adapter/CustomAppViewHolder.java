/*
 * Holds one custom-app row's name, icon and checkbox views, so the adapter looks them up only once
 * per inflated row.
 */
package com.vallerio.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for custom apps list
 */
class CustomAppViewHolder {
    TextView nameView;
    ImageView iconView;
    AppCompatCheckBox checkBox;
}
