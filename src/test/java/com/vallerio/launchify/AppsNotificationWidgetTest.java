/*
 * Tests the apps notification that CommonIntentService posts, the home-screen widget, and the
 * ranking that AppUsageUtils.getMostUsedApps returns, all under Robolectric with the PendingIntent
 * shadow from AppRows. Each test installs apps through Device and writes usage rows through
 * AppRows. It then either posts the notification by starting the service and running it by hand,
 * or sends the widget an update broadcast, and reads back the inflated views or the ranked list.
 * PrefsHelper prefs choose one or two rows, the current place, the driving state and the start of
 * the 24-hour wait. The main looper must be idled after every click or broadcast so the posted
 * work has run before an assertion.
 */
package com.vallerio.launchify;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The apps notification, the widget, and the ranking (getMostUsedApps) they show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRows.SnapshotPendingIntent.class)
public class AppsNotificationWidgetTest {

    /**
     * The Robolectric application that every helper in Device and AppRows also works against, so
     * prefs, databases and notifications written here are seen by the app code under test.
     */
    private final android.app.Application app = Device.app();
    private final PrefsHelper prefs = new PrefsHelper();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // The flag is static, and one test turns it off to reach the lock-screen path, so it is
        // set again before each test so that no later test inherits false.
        MyApplication.isBackgroundTracking = true;
        // Gives the launcher intent a home activity to resolve to.
        Device.installHome("com.example.home");
    }

    /**
     * Runs every task queued on the main looper; without it the activity start from a clicked
     * PendingIntent or a broadcast would not have happened yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void postNotification() {
        // The extra "comman_intent_service" set to "send_notification" picks the notification job
        // in CommonIntentService; Robolectric only queues started services, so
        // AppRows.runStartedServices then runs the queued start.
        app.startService(new Intent(app, CommonIntentService.class).putExtra("comman_intent_service", "send_notification"));
        AppRows.runStartedServices();
    }

    /**
     * Half-open range: apps("a", 0, 6) gives a0 to a5.
     */
    private static List<String> apps(String prefix, int from, int to) {
        List<String> apps = new ArrayList<>();
        for (int i = from; i < to; i++) {
            apps.add(prefix + i);
        }
        return apps;
    }

    private List<String> ranked() throws Exception {
        // Ranks only rows whose date matches AppRows.day(0), passed as a SQL LIKE clause.
        return AppUsageUtils.getMostUsedApps(app, "date like '" + AppRows.day(0) + "'");
    }

    @Test
    public void notificationTapLaunchesTheAppOrAsksForASecondTapOnTheLockScreen() throws Exception {
        Device.installApp("com.example.mail", "Mail");
        Device.installApp("com.example.maps", "Maps");
        AppRows.add("com.example.maps", 0, "minutes", 50);
        postNotification();
        // Notification 123 holds the first row; applying its RemoteViews inflates real views that
        // can be clicked.
        View row = shadowOf(nm).getNotification(123).contentView.apply(app, null);
        List<String> slots = AppRows.slots(0, 6);
        assertEquals("com.example.maps", slots.get(0));

        // With background tracking on, a tap on a slot starts that slot's app at once.
        row.findViewById(R.id.img_app_first).performClick();
        idle();
        assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getPackage());

        // With tracking off the tap starts nothing; instead notification 123 is reposted with the
        // touch-twice text, its contentIntent starts the second slot's app, and the normal layout
        // comes back afterwards.
        MyApplication.isBackgroundTracking = false;
        row.findViewById(R.id.img_app_second).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification lock = shadowOf(nm).getNotification(123);
        assertEquals(app.getString(R.string.touch_twice_to_open),
                ((TextView) lock.contentView.apply(app, null).findViewById(R.id.txt_touch_twice)).getText().toString());
        lock.contentIntent.send();
        idle();
        assertEquals(slots.get(1), shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(R.layout.custom_notification_remote_view, shadowOf(nm).getNotification(123).contentView.getLayoutId());
    }

    @Test
    public void secondRowShowsAppsSevenToTwelve() throws Exception {
        // Minutes run 200, 190, … 70, so a0 ranks first and a13 last.
        for (int i = 0; i < 14; i++) {
            Device.installApp("a" + i, "A" + i);
            AppRows.add("a" + i, 0, "minutes", 200 - 10 * i);
        }
        postNotification();
        assertEquals(apps("a", 0, 6), AppRows.slots(0, 6));
        // Without the second-row pref no notification 1234 is posted.
        assertNull(shadowOf(nm).getNotification(1234));

        // With PREF_ANOTHER_ROW_CHECKED, notification 1234 shows ranks seven to twelve, a6 to a11;
        // a12 and a13 appear nowhere.
        prefs.putBooleanPref(app, "PREF_ANOTHER_ROW_CHECKED", true);
        postNotification();
        assertNotNull(shadowOf(nm).getNotification(1234));
        assertEquals(apps("a", 6, 12), AppRows.slots(6, 12));
    }

    @Test
    public void sixthAppStaysOutOfTheSecondRow() throws Exception {
        for (int i = 0; i < 5; i++) {
            Device.installApp("a" + i, "A" + i);
            AppRows.add("a" + i, 0, "minutes", 200 - 10 * i);
        }
        prefs.putBooleanPref(app, "PREF_ANOTHER_ROW_CHECKED", true);
        postNotification();
        // Only five apps have usage, so the first row's sixth slot holds this app's own package
        // rather than a sixth used app.
        assertEquals(app.getPackageName(), AppRows.slots(0, 6).get(5));
        assertNotNull(shadowOf(nm).getNotification(1234));
        // The second row is still posted, but it has no app slots.
        assertEquals(asList(), AppRows.slots(6, 12));
    }

    @Test
    public void widgetShowsSixAppsOfTheLastSixDaysAndLaunchesTheTappedOne() throws Exception {
        for (int i = 0; i < 8; i++) {
            Device.installApp("a" + i, "A" + i);
        }
        // a5 has usage today and a6 at AppRows day offset 5; a7's 999 minutes at offset 6 would
        // rank first if counted, so its absence from the first two cells shows that offset 6 falls
        // outside the widget's window.
        AppRows.add("a5", 0, "minutes", 90);
        AppRows.addOn(5, "a6", 0, "minutes", 80);
        AppRows.addOn(6, "a7", 0, "minutes", 999);
        View widget = AppRows.addWidget();
        // The "UPDATE_SERVICE" action sent to WidgetProvider makes it rebuild the widget views
        // that AppRows.addWidget returned.
        app.sendBroadcast(new Intent(app, com.vallerio.widget.WidgetProvider.class).setAction("UPDATE_SERVICE"));
        idle();

        List<String> cells = AppRows.widgetApps(widget);
        // The widget always shows six cells here, even though only a5 and a6 have usage.
        assertEquals(6, cells.size());
        assertEquals(asList("a5", "a6"), cells.subList(0, 2));

        // A tap on the main layout opens MainActivity.
        widget.findViewById(R.id.llayout_main).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingTakesTiersInOrderWithTheirCapsAndNeverAHiddenApp() throws Exception {
        // The per-hour column is "hr" plus the current hour of day, e.g. "hr14" at 2 pm, so rows
        // written now count for this hour.
        String hour = "hr" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The place and hour tiers only apply 24 hours after PREF_24_hr, so setting it two days
        // back switches them on.
        prefs.putLongPref(app, "PREF_24_hr", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // "pinned" differs from the rest only in AppRows.add's second argument and is expected
        // first in every ranking.
        AppRows.add("pinned", 2, "minutes", 1);
        // "hidden" tops every column it could be ranked by, so its absence from every list shows
        // that a hidden app is never ranked.
        AppRows.add("hidden", 1, "minutes", 999, "home", 999, "driving", 999, hour, 999);
        for (int i = 1; i <= 4; i++) {
            // home1 to home4 get home values 40, 30, 20 and 10, with home4 also given 5 minutes;
            // car1 to car4 get the same numbers for driving.
            AppRows.add("home" + i, 0, "home", 50 - 10 * i, "minutes", i == 4 ? 5 : 0);
            AppRows.add("car" + i, 0, "driving", 50 - 10 * i, "minutes", 0);
        }
        for (int i = 1; i <= 6; i++) {
            // hour1 to hour6 get 60 down to 10 for this hour; hour6 also gets 4 minutes.
            AppRows.add("hour" + i, 0, hour, 70 - 10 * i, "minutes", i == 6 ? 4 : 0);
        }
        AppRows.add("min1", 0, "minutes", 100);
        AppRows.add("min2", 0, "minutes", 90);

        // Second row: twelve apps; place tier at most three, hour tier at most five.
        prefs.putBooleanPref(app, "PREF_ANOTHER_ROW_CHECKED", true);
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "home");
        // Trace: pinned, then the place tier capped at three (home1 to home3), the hour tier
        // capped at five (hour1 to hour5), then by minutes: min1 100, min2 90, home4 5, which
        // beats hour6's 4, for twelve in all.
        assertEquals(asList("pinned", "home1", "home2", "home3", "hour1", "hour2", "hour3", "hour4", "hour5",
                "min1", "min2", "home4"), ranked());

        // One row: six apps, hour tier at most four; no place, no place tier.
        prefs.putBooleanPref(app, "PREF_ANOTHER_ROW_CHECKED", false);
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "");
        // Trace: pinned, no place tier because the place name is empty, hour1 to hour4, then min1
        // for the sixth slot.
        assertEquals(asList("pinned", "hour1", "hour2", "hour3", "hour4", "min1"), ranked());

        // Driving takes the place tier's turn.
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "home");
        // With this pref at 0, car1 to car3 take the place tier's slots, and after pinned only two
        // slots are left for the hour tier.
        prefs.putLongPref(app, "PREF_RUNNING_ACTIVITY_RECOGIGATION", 0);
        assertEquals(asList("pinned", "car1", "car2", "car3", "hour1", "hour2"), ranked());
    }

    @Test
    public void placeAndHourTiersWaitTwentyFourHoursFromTheFirstRanking() throws Exception {
        String hour = "hr" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.putStringPref(app, "PREF_CURRENT_PALCE_NAME", "home");
        AppRows.add("byHour", 0, hour, 100, "minutes", 1);
        AppRows.add("atHome", 0, "home", 100, "minutes", 2);
        AppRows.add("byMinutes", 0, "minutes", 50);
        // Before the 24 hours are up only minutes count: byMinutes 50, atHome 2, byHour 1.
        assertEquals(asList("byMinutes", "atHome", "byHour"), ranked().subList(0, 3));
        // The first ranking stores its own time in PREF_24_hr; the next line allows up to a minute
        // of difference.
        long first = prefs.getLongPref(app, "PREF_24_hr", 0);
        assertEquals(first, System.currentTimeMillis(), 60000);
        // 23 hours after that start the tiers are still off.
        prefs.putLongPref(app, "PREF_24_hr", first - 23 * 3600 * 1000L);
        assertEquals("byMinutes", ranked().get(0));

        prefs.putLongPref(app, "PREF_24_hr", first - 24 * 3600 * 1000L - 1000);
        // Just past 24 hours the place tier comes first, then the hour tier, then ranking by
        // minutes.
        assertEquals(asList("atHome", "byHour", "byMinutes"), ranked().subList(0, 3));
    }
}
