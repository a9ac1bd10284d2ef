/*
 * Runnable posted by the onboarding screen that opens the main screen unless the activity is
 * already destroyed.
 */
package com.vallerio.onboard;

class DelayedExitTask implements Runnable {
    final ActivityOnboard activity;

    DelayedExitTask(ActivityOnboard activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.alive) {
            activity.launchMainAndFinish();
        }
    }
}
