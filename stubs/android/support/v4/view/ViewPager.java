/* Stand-in for the support library's ViewPager: a FrameLayout that shows its adapter's first page (no swiping). */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private Object page;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the old adapter's page and shows page 0 of the new one. */
    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null && page != null) {
            adapter.destroyItem(this, 0, page);
        }
        adapter = newAdapter;
        page = null;
        if (adapter != null && adapter.getCount() > 0) {
            // Unlike the support ViewPager, no startUpdate, setPrimaryItem or finishUpdate call
            // surrounds this.
            page = adapter.instantiateItem(this, 0);
        }
    }
}
