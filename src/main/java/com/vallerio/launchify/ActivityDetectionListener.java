/*
 * Forwards every check change of the attached switch to SettingsActivity.handleActivityDetection,
 * passing only the new checked state and ignoring the button argument.
 */
package com.vallerio.launchify;

import android.widget.CompoundButton;

class ActivityDetectionListener implements CompoundButton.OnCheckedChangeListener

{
    final SettingsActivity settingsActivity;

    ActivityDetectionListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        settingsActivity.handleActivityDetection(checked);
    }
}
