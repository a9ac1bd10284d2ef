/* Stand-in for the support library's FragmentManager: hands on to android.app.FragmentManager. */
package android.support.v4.app;

import android.app.FragmentManager;

public class ab {

    private final FragmentManager manager;

    public ab(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public au a() {
        return new au(manager.beginTransaction());
    }
}
