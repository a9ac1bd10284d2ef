/*
 * Stand-in for the in-app billing helper (IabHelper). It answers as for an unpaid user: setup
 * succeeds, the inventory holds no purchase and a purchase flow fails. Only a test's call to
 * allowPurchase(true) lets purchase flows succeed. Every answer is posted on the main looper.
 */
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class d {

    private static final int BILLING_UNAVAILABLE = 3;

    private static boolean purchaseAllowed;
    private static final Set<String> ownedSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setUp;

    /** The stand-in needs no context. */
    public d(Context context) {
    }

    /**
     * Test hook. true: later purchase flows succeed and their skus are owned from then on.
     * false (the default): purchase flows fail and owned skus are forgotten.
     */
    public static synchronized void allowPurchase(boolean allowed) {
        purchaseAllowed = allowed;
        if (!allowed) {
            ownedSkus.clear();
        }
    }

    /** Starts setup; it succeeds. */
    public void a(final j listener) {
        setUp = true;
        mainHandler.post(() -> listener.a(new l(0, "Setup successful.")));
    }

    /** Queries the inventory: the skus owned now. */
    public void a(final k listener) {
        checkSetUp();
        final m inventory;
        synchronized (d.class) {
            inventory = new m(new HashSet<>(ownedSkus));
        }
        mainHandler.post(() -> listener.a(new l(0, "Inventory refreshed."), inventory));
    }

    /** Ends a pending operation; the stand-in keeps none. */
    public void b() {
    }

    /** Runs the purchase flow for the sku; it fails unless a test allowed purchases. */
    public void a(Activity activity, final String sku, int requestCode, final i listener, String payload) {
        checkSetUp();
        boolean allowed;
        synchronized (d.class) {
            allowed = purchaseAllowed;
            if (allowed) {
                ownedSkus.add(sku);
            }
        }
        if (allowed) {
            mainHandler.post(() -> listener.a(new l(0, "Purchase successful."), new n(sku)));
        } else {
            mainHandler.post(() -> listener.a(new l(BILLING_UNAVAILABLE, "Billing is unavailable."), null));
        }
    }

    private void checkSetUp() {
        if (!setUp) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }
}
