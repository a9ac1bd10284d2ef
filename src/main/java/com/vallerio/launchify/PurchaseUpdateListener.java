/*
 * Holds a MainActivity reference for interface h. The class declares no methods of its own.
 */
package com.vallerio.launchify;

class PurchaseUpdateListener implements com.a.a.a.a.h {

    final MainActivity activity;

    PurchaseUpdateListener(MainActivity activity) {

        this.activity = activity;
    }
}
