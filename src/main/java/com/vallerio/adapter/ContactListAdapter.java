/*
 * Shows a list of contacts, one row per item string, filling a ContactViewHolder kept as the row's
 * tag. Each item string is shown as the number and is also used to look up the contact's URI and
 * name through AppUsageUtils. A photo is loaded from that URI. Contacts without a photo get a
 * coloured placeholder and their initial, with colours taken in turn from a counter shared by all
 * getView calls.
 */
package com.vallerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerio.launchify.R;
import com.vallerio.util.AppUsageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact List adapter
 */
public class ContactListAdapter extends ArrayAdapter {

    private Activity activity;
    private List contacts = null;
    ContactViewHolder holder;
    /**
     * Next placeholder colour to use. It advances on every row drawn without a photo, so a row's
     * colour depends on the order rows are drawn, not on its position.
     */
    int colorIndex = 0;
    int[] colorIcons;

    /**
     * The list is passed to ArrayAdapter and also kept here; getCount and getItem read this field.
     */
    public ContactListAdapter(Activity activity, int layoutResId, ArrayList contacts) {
        super(activity, layoutResId, contacts);
        this.activity = activity;
        this.contacts = contacts;
//order for these contact images
        colorIcons = new int[]{R.drawable.red, R.drawable.blue, R.drawable.ser, R.drawable.green, R.drawable.orang, R.drawable.pink};
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return ((contacts != null) ? contacts.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return ((contacts != null) ? contacts.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hidden_contact_list_item, null);
//The view holder is used to store the views so we dont have to call the findviewbyId each time
            holder = new ContactViewHolder();
            holder.firstNameView = (TextView) convertView.findViewById(R.id.txt_first_name);
            holder.fullNameView = (TextView) convertView.findViewById(R.id.txt_contact_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.txt_contact_no);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_contact_icon);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // The row's string is the lookup key; the same string is later used for the name lookup
        // and shown in the number view.
        String uri = AppUsageUtils.getContactUri(activity, contacts.get(position).toString());

        // Only a found URI leads to the row's views being set; otherwise none of them are touched.
        if (uri != null) {
            Bitmap bmp = AppUsageUtils.loadContactPhoto(activity, uri);
            String name = AppUsageUtils.getContactName(activity, contacts.get(position).toString());
            holder.fullNameView.setText(name);
            holder.numberView.setText(contacts.get(position).toString());

            if (bmp == null) {
                String firstName = String.valueOf(name.charAt(0));
                // Worked example with six colours: after index 5 is used, colorIndex becomes 6,
                // equals the length and resets to 0. So the seventh row drawn without a photo is
                // red again.
                int resId = colorIcons[colorIndex];
                colorIndex++;
                // The index goes back to 0 after the last colour, so it cycles through all of them.
                if (colorIndex == colorIcons.length) { //reset
                    colorIndex = 0;
                }
                holder.firstNameView.setText(firstName.toUpperCase());
                Bitmap selImg = BitmapFactory.decodeResource(activity.getResources(), resId);
                holder.iconView.setImageBitmap(selImg);
            } else {
                holder.iconView.setImageBitmap(bmp);
            }
        }
        return convertView;
    }
}
