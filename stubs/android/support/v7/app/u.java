/* Stand-in for the support library's AppCompatActivity: hands on to android.app.Activity. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.ab;
import android.support.v7.widget.Toolbar;

public class u extends Activity {

    /** Sets the toolbar as this activity's action bar (the theme must have no action bar). */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public a g() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    /** The activity's fragment manager. */
    public ab e() {
        return new ab(getFragmentManager());
    }
}
