/* Stand-in for the billing helper's OnIabSetupFinishedListener. */
package com.a.a.a.a;

public interface j {

    void a(l result);
}
