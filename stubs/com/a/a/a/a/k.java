/* Stand-in for the billing helper's QueryInventoryFinishedListener. */
package com.a.a.a.a;

public interface k {

    void a(l result, m inventory);
}
