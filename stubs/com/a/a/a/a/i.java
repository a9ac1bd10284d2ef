/* Stand-in for the billing helper's OnIabPurchaseFinishedListener. */
package com.a.a.a.a;

public interface i {

    void a(l result, n purchase);
}
