/*
 * Caches one contact row's initial, name, number and photo views for reuse by ContactListAdapter.
 */
package com.vallerio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder {
    TextView firstNameView;
    TextView fullNameView;
    TextView numberView;
    ImageView iconView;
}
