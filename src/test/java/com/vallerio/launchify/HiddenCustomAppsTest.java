/*
 * Drives the hidden-apps and custom-apps screens through their check boxes. It checks that each
 * change reaches the stored per-package rows, the notification, a newly added widget and both
 * grids of the main screen. It then feeds package-removed broadcasts straight to LauncherReceiver.
 * Every check opens a fresh MainActivity or screen, so what it sees is loaded from storage rather
 * than kept from an earlier screen. setUp installs the same home app and three apps for each test.
 */
package com.vallerio.launchify;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallerio.launchify.receiver.LauncherReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Hidden apps, custom (pinned) apps, and a removed package. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRows.SnapshotPendingIntent.class)
public class HiddenCustomAppsTest {

    private static final String MAPS = "com.example.maps";
    private static final String MUSIC = "com.example.music";

    @Before
    public void setUp() {
        com.a.a.a.a.d.allowPurchase(false);
        MyApplication.isBackgroundTracking = true;
        // The loaders' background work runs in step with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.installHome("com.example.home");
        Device.installApp("com.example.mail", "Mail");
        Device.installApp(MAPS, "Maps");
        Device.installApp(MUSIC, "Music");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new MainActivity so that the grids load from the current stored rows. It lists the
     * main grid's packages and then the second grid's, so index 0 is the first slot of the main
     * grid.
     */
    private static List<String> mainScreenApps() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        List<String> apps = new ArrayList<>();
        for (int grid : new int[]{R.id.gridViewMainFragment, R.id.gridViewSecond}) {
            ListAdapter adapter = ((GridView) main.findViewById(grid)).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                apps.add((String) adapter.getItem(i));
            }
        }
        return apps;
    }

    /** Opens the screen behind a main-screen row and gives its app list once loaded. */
    private static ListView openFromMainScreen(int row, Class<? extends Activity> screen, int list) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails early if the row opens a different screen from the one expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ListView listView = Robolectric.buildActivity(screen, next).setup().get().findViewById(list);
        idle();
        // Clears the record of services started while the screens opened, so only what the later
        // ticks start remains in it.
        shadowOf(Device.app()).clearStartedServices();
        return listView;
    }

    /**
     * Looks only at rows that are laid out: child i shows adapter position
     * getFirstVisiblePosition() + i. A package that is off screen therefore fails with an
     * AssertionError instead of being ticked. Idling after the click lets the list refresh before
     * the caller reads it.
     */
    private static CheckBox tick(ListView list, String pkg) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pkg.equals(list.getAdapter().getItem(list.getFirstVisiblePosition() + i))) {
                CheckBox box = list.getChildAt(i).findViewById(R.id.cb_hidden_apps);
                box.performClick();
                idle();
                return box;
            }
        }
        throw new AssertionError(pkg + " is not listed");
    }

    @Test
    public void hiddenAppLeavesMainScreenNotificationAndWidgetUntilUnticked() {
        ListView list = openFromMainScreen(R.id.rl_hide_apps, HiddenAppActivity.class, R.id.lv_hidden_app_list);
        assertEquals(4, list.getAdapter().getCount());

        tick(list, MAPS);
        assertEquals("a hidden row is inserted", singletonList(1), AppRows.statuses(MAPS));
        // After ticking, the package moves to the top of the list and its box shows as checked.
        assertEquals(MAPS, list.getAdapter().getItem(0));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_hidden_apps)).isChecked());
        // The notification slots are read only after the services started by the tick have been
        // run.
        AppRows.runStartedServices();
        List<String> notified = AppRows.slots(0, 6);
        assertTrue(notified.contains(MUSIC));
        assertFalse(notified.contains(MAPS));
        assertFalse(AppRows.widgetApps(AppRows.addWidget()).contains(MAPS));
        assertFalse(mainScreenApps().contains(MAPS));

        tick(list, MAPS);
        // Unticking keeps the package's row and sets its status back to 0 instead of deleting it.
        assertEquals(singletonList(0), AppRows.statuses(MAPS));
        AppRows.runStartedServices();
        assertTrue(AppRows.slots(0, 6).contains(MAPS));
        assertTrue(mainScreenApps().contains(MAPS));
    }

    @Test
    public void customAppComesFirstEverywhereUntilUnticked() throws Exception {
        // Maps gets 60 minutes of usage first, so Music leading it can only come from being
        // pinned.
        AppRows.add(MAPS, 0, "minutes", 60);
        ListView list = openFromMainScreen(R.id.rl_custom_app, CustomAppActivity.class, R.id.lv_custom_app_list);

        tick(list, MUSIC);
        // Status 2 marks a pinned app. Music then leads the notification, a new widget and the
        // main grid, ahead of Maps despite Maps' usage.
        assertEquals(singletonList(2), AppRows.statuses(MUSIC));
        assertEquals(MUSIC, list.getAdapter().getItem(0));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_hidden_apps)).isChecked());
        assertEquals(asList(MUSIC, MAPS), AppRows.slots(0, 2));
        assertEquals(asList(MUSIC, MAPS), AppRows.widgetApps(AppRows.addWidget()).subList(0, 2));
        assertEquals(asList(MUSIC, MAPS), mainScreenApps().subList(0, 2));

        tick(list, MUSIC);
        assertEquals(singletonList(0), AppRows.statuses(MUSIC));
        // Once Music is unpinned, Maps, the only package with usage, takes the first slot again.
        assertEquals(MAPS, AppRows.slots(0, 1).get(0));

        // Seven pinned apps leave the second row off while it is switched off.
        for (int i = 1; i <= 7; i++) {
            Device.installApp("com.example.app" + i, "App " + i);
            AppRows.add("com.example.app" + i, 2);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.cvLauncherAppSecond).getVisibility());
    }

    @Test
    public void removedPackageLosesItsHistoryAndTheNotificationIsPostedAgain() throws Exception {
        // Maps gets a usage row and a pinned row and Music one usage row, so the row counts below
        // show which rows survive each broadcast.
        AppRows.add(MAPS, 0, "minutes", 60);
        AppRows.add(MAPS, 2);
        AppRows.add(MUSIC, 0, "minutes", 10);
        Context app = Device.app();
        // Robolectric registers the manifest's receivers without their data schemes, so the
        // package broadcast is handed to the receiver the way the system delivers it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAPS));
        // This first delivery carries no EXTRA_DATA_REMOVED extra.
        new LauncherReceiver().onReceive(app, removed);
        assertEquals("an update keeps the history", 2, AppRows.statuses(MAPS).size());

        // The package is deleted from the package manager before a broadcast with
        // EXTRA_DATA_REMOVED set to true. That broadcast removes every Maps row and keeps Music's.
        // The notification with id 123 is then posted again, with Music in its first slot.
        shadowOf(app.getPackageManager()).deletePackage(MAPS);
        new LauncherReceiver().onReceive(app, removed.putExtra(Intent.EXTRA_DATA_REMOVED, true));
        assertTrue(AppRows.statuses(MAPS).isEmpty());
        assertEquals(1, AppRows.statuses(MUSIC).size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(123));
        assertEquals(MUSIC, AppRows.slots(0, 1).get(0));
    }
}
