/*
 * Waits one second, then opens the onboarding screen while PREF_ONBOARDING is 0 and MainActivity
 * otherwise, and finishes the splash activity. Choosing onboarding sets the flag to 1, so later
 * runs go straight to MainActivity.
 */
package com.vallerio.launchify;

import android.content.Intent;

import com.vallerio.onboard.ActivityOnboard;

class SplashThread extends Thread {
    final SplashActivity splashActivity;

    SplashThread(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        try {
            sleep(1000);
            Intent nextIntent;

            int onboardingShown = (int) splashActivity.prefs.getLongPref(splashActivity.getBaseContext(), "PREF_ONBOARDING", 0L);
            if (onboardingShown == 0) {


                nextIntent = new Intent(splashActivity.getBaseContext(), ActivityOnboard.class);

                // Written before startActivity, so the flag is set even if starting the activity
                // below throws.
                splashActivity.prefs.putLongPref(splashActivity.getBaseContext(), "PREF_ONBOARDING", 1L);

            } else {
                nextIntent = new Intent(splashActivity.getBaseContext(), MainActivity.class);
            }
            splashActivity.startActivity(nextIntent);
            splashActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
