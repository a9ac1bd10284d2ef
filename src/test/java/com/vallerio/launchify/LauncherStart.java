/*
 * Walks through a first launch as a launcher start would. SplashActivity opens on a MAIN/LAUNCHER
 * intent. Each later screen is built from the intent the previous one started: the splash leads to
 * ActivityOnboard, and its get-started button leads to MainActivity. The two grids of the main
 * screen and its home and work labels are then printed. It asserts nothing and fails only if a
 * step throws.
 */
package com.vallerio.launchify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vallerio.onboard.ActivityOnboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as a device's launcher would and prints the main screen. Run it
 * with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
        Device.installApp("com.example.maps", "Maps");
        Device.installApp("com.example.music", "Music");
        Device.signApp();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity onboard = Robolectric.buildActivity(ActivityOnboard.class, Device.nextStarted(splash)).setup().get();
        onboard.findViewById(R.id.btn_get_start).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, Device.nextStarted(onboard)).setup().get();
        // Idling lets queued main-thread work finish, so the grids are filled before they are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Main screen");
        printGrid(main, R.id.gridViewMainFragment, "Most used apps");
        printGrid(main, R.id.gridViewSecond, "More apps");
        System.out.println("Home: " + ((TextView) main.findViewById(R.id.txt_home_address)).getText());
        System.out.println("Work: " + ((TextView) main.findViewById(R.id.txt_work_address)).getText());
    }

    /**
     * A grid with no adapter prints only its title. Each item is a package name whose label comes
     * from the package manager, so a listed package that is not installed makes getApplicationInfo
     * throw NameNotFoundException.
     */
    private static void printGrid(Activity main, int gridId, String title) throws Exception {
        ListAdapter adapter = ((GridView) main.findViewById(gridId)).getAdapter();
        PackageManager pm = main.getPackageManager();
        StringBuilder line = new StringBuilder(title + ":");
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String packageName = (String) adapter.getItem(i);
            line.append("  ").append(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)))
                    .append(" (").append(packageName).append(")");
        }
        System.out.println(line);
    }
}
