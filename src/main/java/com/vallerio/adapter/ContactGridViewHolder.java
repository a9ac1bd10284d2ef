/*
 * Caches one grid cell's photo, name and initial views so getView skips findViewById.
 */
package com.vallerio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactGridViewHolder {
    ImageView iconView;
    TextView nameView;
    TextView firstNameView;
}
