/*
 * Does the same hand-off as BillingSetupListener when result.b() is true, but without logging and
 * without a null check on billingHelper. An exception is only printed and the activity stays open.
 */
package com.vallerio.launchify;

class BillingSetupRetryListener implements com.a.a.a.a.j {

    final MainActivity activity;

    BillingSetupRetryListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a.a.l result) {

        if (result.b()) {
            try {
                activity.billingHelper.a(activity.inventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
