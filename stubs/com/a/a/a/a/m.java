/* Stand-in for the billing helper's Inventory: the skus the user owns. */
package com.a.a.a.a;

import java.util.Set;

public class m {

    private final Set<String> ownedSkus;

    public m(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    /** The purchase of the sku, or null when it is not owned. */
    public n a(String sku) {
        return ownedSkus.contains(sku) ? new n(sku) : null;
    }
}
