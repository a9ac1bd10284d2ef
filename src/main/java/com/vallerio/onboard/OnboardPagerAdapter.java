/*
 * Supplies the onboarding ViewPager with one page per entry in texts. Each page is inflated from a
 * layout, filled with the text and image at the same index, and attached to the pager. The view
 * itself is returned as the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.vallerio.onboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerio.launchify.R;

public class OnboardPagerAdapter extends PagerAdapter {
    final ActivityOnboard owner;
    Context context;
    String[] texts;
    int[] images;
    LayoutInflater inflater;
    public OnboardPagerAdapter(ActivityOnboard owner, Context context,
                               String[] texts, int[] images) {
        this.owner = owner;
        this.context = context;
        this.texts = texts;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The page count follows texts alone. images must be at least this long, or
        // instantiateItem reads past its end.
        return texts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager explicitly below, and
        // adding it twice would fail.
        View view = inflater.inflate(R.layout.viewpager_item, container, false);
        TextView txt = (TextView) view.findViewById(R.id.txt_onboard);
        txt.setText(texts[position]);

        ImageView img = (ImageView) view.findViewById(R.id.img_onboard);
        img.setImageResource(images[position]);

        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
