package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.vallerio.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import places.PlacesServer;

/** Home and work addresses, through the places server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static final String HINJEWADI = "Hinjewadi Phase 1, Pune, Maharashtra, India";
    private final PrefsHelper prefs = new PrefsHelper();
    private PlacesServer server;

    @Before
    public void setUp() throws Exception {
        GeofencingApi.geofences.clear();
        GeofencingApi.intents.clear();
        com.a.a.a.a.d.allowPurchase(false);
        Device.installHome("com.example.home");
        server = PlacesServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until done holds, while the background tasks and the server work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void setNetwork(boolean up) {
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static SetAddressActivity type(SetAddressActivity screen, String text, int suggestions) throws Exception {
        ((EditText) screen.findViewById(R.id.edt_address)).setText(text);
        waitFor(() -> screen.predictionListView.getVisibility() == View.VISIBLE
                && screen.predictionAdapter.getCount() == suggestions);
        return screen;
    }

    @Test
    public void homeRowPicksAPlaceThatTheMainScreenShows() throws Exception {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.rl_home).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetAddressActivity.class.getName(), opened.getComponent().getClassName());

        SetAddressActivity screen = type(Robolectric.buildActivity(SetAddressActivity.class, opened).setup().get(), "PUNE", 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(screen.predictionAdapter.getItem(i).contains("Pune"));
        }
        assertEquals(HINJEWADI, screen.predictionAdapter.getItem(1));
        shadowOf(screen.predictionListView).performItemClick(1);
        waitFor(screen::isFinishing);

        assertEquals(HINJEWADI, prefs.getStringPref(screen, "PREF_HOME_ADDRESS", ""));
        assertEquals("18.5912,73.7389", prefs.getStringPref(screen, "PREF_HOME_LATLANG", ""));
        Geofence fence = GeofencingApi.geofences.get("18.5912,73.7389");
        assertEquals(18.5912, fence.latitude, 0);
        assertEquals(73.7389, fence.longitude, 0);
        assertEquals(1000F, fence.radius, 0);
        assertEquals(GeofenceIntentService.class.getName(),
                shadowOf(GeofencingApi.intents.get("18.5912,73.7389")).getSavedIntent().getComponent().getClassName());

        main.pause().resume();
        assertEquals(HINJEWADI, ((TextView) main.get().findViewById(R.id.txt_home_address)).getText().toString());
    }

    @Test
    public void workRowAsksForLocationFirstThenStoresTheWorkKeys() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_work).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.rl_work).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("work", opened.getStringExtra("place_name"));
        SetAddressActivity screen = type(Robolectric.buildActivity(SetAddressActivity.class, opened).setup().get(), "kolkata", 1);
        shadowOf(screen.predictionListView).performItemClick(0);
        waitFor(screen::isFinishing);

        assertEquals("Park Street, Kolkata, West Bengal, India", prefs.getStringPref(screen, "PREF_WORK_ADDRESS", ""));
        assertEquals("22.5526,88.3529", prefs.getStringPref(screen, "PREF_WORK_LATLANG", ""));
        assertEquals("", prefs.getStringPref(screen, "PREF_HOME_LATLANG", ""));
        assertTrue(GeofencingApi.geofences.containsKey("22.5526,88.3529"));
    }

    @Test
    public void networkDownMakesNoRequestAndClearedTextHidesTheList() throws Exception {
        SetAddressActivity screen = type(Robolectric.buildActivity(SetAddressActivity.class,
                new Intent().putExtra("place_name", "home")).setup().get(), "mumbai", 2);

        setNetwork(false);
        shadowOf(screen.predictionListView).performItemClick(0);
        ((EditText) screen.findViewById(R.id.edt_address)).setText("Pune");
        ((EditText) screen.findViewById(R.id.edt_address)).setText("");
        assertEquals(View.GONE, screen.predictionListView.getVisibility());
        assertFalse(screen.isSearching);

        setNetwork(true);
        type(screen, "park", 2);
        // The tasks run one after another, so one started while the network was down would have
        // reached the server before this last one.
        assertEquals(2, server.requests().size());
        assertTrue(server.requests().get(1).contains("input=park"));
        assertFalse(screen.isFinishing());
        assertEquals("", prefs.getStringPref(screen, "PREF_HOME_ADDRESS", ""));
        assertTrue(GeofencingApi.geofences.isEmpty());
    }
}
