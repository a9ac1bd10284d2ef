/*
 * Relays the switch's new checked state to SettingsActivity.setNotificationPosition, which acts
 * only when that state differs from the stored preference.
 */
package com.vallerio.launchify;

import android.widget.CompoundButton;

class NotificationPositionListener implements CompoundButton.OnCheckedChangeListener


{
    final SettingsActivity settingsActivity;

    NotificationPositionListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        settingsActivity.setNotificationPosition(checked);
    }
}
