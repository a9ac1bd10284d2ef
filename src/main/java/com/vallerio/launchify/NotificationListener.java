/*
 * Relays the switch's new checked state to SettingsActivity.handleNotification, which stores the
 * preference and shows or clears the notification.
 */
package com.vallerio.launchify;

import android.widget.CompoundButton;

class NotificationListener implements CompoundButton.OnCheckedChangeListener


{
    final SettingsActivity settingsActivity;

    NotificationListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        settingsActivity.handleNotification(checked);
    }
}
