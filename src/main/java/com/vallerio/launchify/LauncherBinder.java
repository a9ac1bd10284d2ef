/*
 * Binder carrying a reference to a LauncherService, so code holding the binder can reach that
 * service.
 */
package com.vallerio.launchify;

import android.os.Binder;

class LauncherBinder extends Binder {

    final LauncherService service;

    LauncherBinder(LauncherService service) {

        this.service = service;
    }
}
