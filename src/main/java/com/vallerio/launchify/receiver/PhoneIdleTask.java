/*
 * Runs after a call ends, when LauncherReceiver posts it, and asks CommonIntentService first for
 * caller info and then for notifications.
 */
package com.vallerio.launchify.receiver;

import android.content.Intent;

import com.vallerio.launchify.CommonIntentService;

class PhoneIdleTask implements Runnable {
    final LauncherReceiver receiver;

    PhoneIdleTask(LauncherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Intent serviceIntent = new Intent(receiver.appContext, CommonIntentService.class);
        serviceIntent.putExtra("comman_intent_service","caller_info");
        receiver.appContext.startService(serviceIntent);
        // startService sends the extras as they stand at each call, so reusing one intent still
        // gives two separate requests.
        serviceIntent.putExtra("comman_intent_service","send_notification");
        receiver.appContext.startService(serviceIntent);
    }
}
