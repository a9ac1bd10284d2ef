/* Stand-in for the support library's FragmentTransaction: hands on to android.app.FragmentTransaction. */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class au {

    private final FragmentTransaction transaction;

    au(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Puts the fragment in the container in place of what is there. */
    public au a(int containerId, y fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** Commits the transaction. */
    public int b() {
        return transaction.commit();
    }
}
