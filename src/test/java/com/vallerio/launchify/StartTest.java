/*
 * Walks the launcher through its entry points under Robolectric. A home-screen start of
 * SplashActivity goes to ActivityOnboard on the first run, and straight to MainActivity once
 * PREF_ONBOARDING is set. Onboarding's start button moves on to MainActivity, and the main grid
 * lists launchable apps and starts the one tapped. setUp installs a home app and Mail before each
 * test, and every activity is built with setup(), so what it started can be read back from its
 * shadow.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.vallerio.onboard.ActivityOnboard;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.signApp();
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
    }

    /**
     * Builds SplashActivity from a MAIN intent in CATEGORY_LAUNCHER, the intent a launcher icon
     * tap sends.
     */
    private static Activity startFromLauncher() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void firstStartShowsOnboardingThenMainScreen() throws Exception {
        Intent onboardIntent = Device.nextStarted(startFromLauncher());
        assertEquals(ActivityOnboard.class.getName(), onboardIntent.getComponent().getClassName());
        // The first start also leaves the start counter at 1.
        assertEquals(1L, new PrefsHelper().getLongPref(Device.app(), "PREF_STARTUP_DIALOG_COUNT", 0L));

        Activity onboard = Robolectric.buildActivity(ActivityOnboard.class, onboardIntent).setup().get();
        onboard.findViewById(R.id.btn_get_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToMainScreen() throws Exception {
        // Written before the splash is built, because the splash decides its route while starting.
        new PrefsHelper().putLongPref(Device.app(), "PREF_ONBOARDING", 1L);
        Intent next = Device.nextStarted(startFromLauncher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenListsLaunchableAppsAndTapLaunchesOne() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid is filled through posted work, so the main looper is drained before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gridViewMainFragment);
        int mail = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("com.example.mail".equals(grid.getAdapter().getItem(i))) {
                mail = i;
            }
        }
        assertTrue("Mail is listed", mail >= 0);
        assertTrue("the home app is not", grid.getAdapter().getCount() == 2);
        // 1 - mail picks the other of the two positions (mail 0 gives 1, mail 1 gives 0). Passing
        // Mail's view as convertView makes the adapter reuse it, and the reused view must then
        // carry the app's own icon bitmap.
        View recycled = grid.getAdapter().getView(1 - mail, grid.getAdapter().getView(mail, null, grid), grid);
        assertSame(((BitmapDrawable) main.getApplicationInfo().loadIcon(main.getPackageManager())).getBitmap(),
                ((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.img_widget)).getDrawable()).getBitmap());

        // Position and id both carry Mail's index.
        grid.performItemClick(null, mail, mail);
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
