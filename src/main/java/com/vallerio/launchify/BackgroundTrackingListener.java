/*
 * Forwards every check change of the attached switch to SettingsActivity.handleBackgroundTracking
 * with the new state; the CompoundButton argument is not used.
 */
package com.vallerio.launchify;

import android.widget.CompoundButton;

class BackgroundTrackingListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity settingsActivity;

    BackgroundTrackingListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        settingsActivity.handleBackgroundTracking(checked);
    }
}
