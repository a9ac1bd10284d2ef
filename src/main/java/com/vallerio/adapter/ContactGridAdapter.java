/*
 * Fills a grid of contacts from a list of comma-separated strings, reusing each cell's views
 * through a ContactGridViewHolder stored as the view's tag. For each cell, getView splits the
 * item, shows the second field as the name and asks AppUsageUtils to load a photo from the third
 * field. A contact without a photo gets a coloured placeholder picked by row position, with the
 * upper-cased first letter of the name on top. A contact with a photo shows it and has the letter
 * cleared.
 */
package com.vallerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerio.launchify.R;
import com.vallerio.util.AppUsageUtils;

import java.util.List;

public class ContactGridAdapter extends BaseAdapter {
    /**
     * Six placeholder drawables, indexed directly by the row position in getView.
     */
    int[] colorIcons;
    List items;
    private Context context;

    public ContactGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        colorIcons = new int[]{R.drawable.red, R.drawable.blue, R.drawable.ser, R.drawable.green, R.drawable.orang, R.drawable.pink};
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactGridViewHolder holder;
        // A recycled view gets this position's content, like a new one.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_view_contact_launcher_row, null);
            holder = new ContactGridViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_contact_grid);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_contact_grid);
            holder.firstNameView = (TextView) convertView.findViewById(R.id.first_name_contact_grid);
            convertView.setTag(holder);
        } else {
            holder = (ContactGridViewHolder) convertView.getTag();
        }
        String str = (String) items.get(position);
        // Items look like "a,sam,b": field 1 is the name and field 2 goes to loadContactPhoto.
        // Field 0 isn't read here, and a comma inside a field would shift the later ones.
        String[] contactValue = str.split(",");
        Bitmap bmp = AppUsageUtils.loadContactPhoto(context, contactValue[2]);

        if (bmp == null) {

            // The position picks the colour, so each row gets its colour from where it sits in the
            // grid.
            int resId = colorIcons[position];
            Bitmap selImg = BitmapFactory.decodeResource(context.getResources(), resId);
            holder.iconView.setImageBitmap(selImg);
            // For the name "sam" this is "s", shown as "S".
            String firstName = String.valueOf(contactValue[1].charAt(0));
            holder.firstNameView.setText(firstName.toUpperCase());
        } else {
            holder.iconView.setImageBitmap(bmp);
            // The letter is cleared because a recycled cell may still carry one from a contact
            // without a photo.
            holder.firstNameView.setText("");
        }
        holder.nameView.setText(contactValue[1]);
        return convertView;
    }

}
