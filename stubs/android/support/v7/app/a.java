/* Stand-in for the support library's ActionBar: hands on to android.app.ActionBar. */
package android.support.v7.app;

import android.app.ActionBar;

public class a {

    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the up arrow. */
    public void a(boolean show) {
        bar.setDisplayHomeAsUpEnabled(show);
    }

    /** Shows or hides the home icon. */
    public void b(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }
}
