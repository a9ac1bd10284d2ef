/* Stand-in for the billing helper's Purchase. */
package com.a.a.a.a;

public class n {

    private final String sku;

    public n(String sku) {
        this.sku = sku;
    }

    /** The sku bought. */
    public String b() {
        return sku;
    }
}
