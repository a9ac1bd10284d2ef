/*
 * Timer task that, each time the Timer fires it, posts a new HourlyUpdateRunnable to the given
 * Handler. The work therefore runs on that handler's thread, not on the Timer thread.
 */
package com.vallerio.launchify;

import android.os.Handler;

import java.util.TimerTask;

class HourlyUpdateTask extends TimerTask {

    final LauncherService service;
    final Handler handler;

    HourlyUpdateTask(LauncherService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {

        handler.post(new HourlyUpdateRunnable(this));
    }
}
