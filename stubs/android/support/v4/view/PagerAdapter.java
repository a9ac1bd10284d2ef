/* Stand-in for the support library's PagerAdapter: what ViewPager asks of the pages it shows. */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Here instantiateItem and destroyItem are abstract; the support library's default versions throw
 * instead.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Makes the page at the position and adds its view to the container. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Takes the page's view out of the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
