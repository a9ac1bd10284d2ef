/*
 * Covers the in-app upgrade on MainActivity. Tapping a locked row, or reaching a start count of
 * five, shows the purchase dialog. A granted purchase sets PREF_MANAGED_PRODUCT65, checks the
 * second-row switch, shows that row and replaces the main fragment. Each test chooses through
 * allowPurchase, before building MainActivity, whether a purchase is granted. startMain seeds the
 * start counter that the launch dialogs key off, and the dialog helpers reset Robolectric's dialog
 * record before acting, so an older dialog can never answer an assertion.
 */
package com.vallerio.launchify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.vallerio.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The upgrade, against the billing stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final PrefsHelper prefs = new PrefsHelper();

    @Before
    public void setUp() {
        com.a.a.a.a.d.allowPurchase(false);
        for (int i = 1; i <= 7; i++) {
            Device.installApp("com.example.app" + i, "App " + i);
        }
    }

    /**
     * The counter must be written before the build because the start dialogs appear during it;
     * reset() drops dialogs from earlier starts so that only this start's dialog can be the
     * latest.
     */
    private static MainActivity startMain(long startCount) {
        new PrefsHelper().putLongPref(Device.app(), "PREF_STARTUP_DIALOG_COUNT", startCount);
        ShadowAlertDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog clickAndGetDialog(View view) {
        ShadowAlertDialog.reset();
        view.performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The purchase dialog is told apart from the others, such as the instant-app one, only by its
     * message.
     */
    private static void assertUpgradeOffered(AlertDialog dialog) {
        assertEquals(Device.app().getString(R.string.dialog_inapp_purchase), shadowOf(dialog).getMessage().toString());
    }

    private static void upgrade(AlertDialog dialog) {
        assertUpgradeOffered(dialog);
        // Idling lets the purchase outcome reach the prefs and the views before the caller
        // asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean paid() {
        return prefs.getBooleanPref(Device.app(), "PREF_MANAGED_PRODUCT65", false);
    }

    @Test
    public void lockedRowsOfferTheUpgradeWhichTheStandInRefuses() {
        // Set true before the start, so the false read below proves that startup overwrote it from
        // the inventory.
        prefs.putBooleanPref(Device.app(), "PREF_MANAGED_PRODUCT65", true);
        MainActivity main = startMain(1);
        assertFalse("the unpaid inventory locks", paid());

        AlertDialog dialog = clickAndGetDialog(main.findViewById(R.id.rl_inapp_purchase));
        // Set true again, so a false after the refused purchase shows that the inventory was
        // queried again and the flag cleared, rather than that nothing wrote it.
        prefs.putBooleanPref(main, "PREF_MANAGED_PRODUCT65", true);
        upgrade(dialog);
        assertFalse("a refused purchase queries the inventory again", paid());
        assertFalse(prefs.getBooleanPref(main, "PREF_ANOTHER_ROW_CHECKED", false));
        assertFalse(((CompoundButton) main.findViewById(R.id.cb_inapp_purchase)).isChecked());

        // The contact row is locked too and offers the same upgrade.
        assertUpgradeOffered(clickAndGetDialog(main.findViewById(R.id.rl_contact)));
        assertFalse(prefs.getBooleanPref(main, "PREF_CONTACT_ROW_CHECKED", false));
    }

    @Test
    public void grantedPurchaseRebuildsTheScreenAndTheSecondRowSwitchToggles() {
        com.a.a.a.a.d.allowPurchase(true);
        MainActivity main = startMain(1);
        assertFalse(paid());
        // Held to prove that the purchase replaces this fragment instead of updating it in place.
        Fragment before = main.getFragmentManager().findFragmentByTag("launcherMainFragment");

        upgrade(clickAndGetDialog(main.findViewById(R.id.rl_inapp_purchase)));
        assertTrue(paid());
        assertTrue(prefs.getBooleanPref(main, "PREF_ANOTHER_ROW_CHECKED", false));
        assertNotSame(before, main.getFragmentManager().findFragmentByTag("launcherMainFragment"));
        assertTrue(((CompoundButton) main.findViewById(R.id.cb_inapp_purchase)).isChecked());
        View secondRow = main.findViewById(R.id.cvLauncherAppSecond);
        assertEquals(View.VISIBLE, secondRow.getVisibility());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        View rowSwitch = main.findViewById(R.id.rl_inapp_purchase);
        // Once paid, a tap flips the switch with no dialog. Turning it off hides the second row
        // and posts no notification 1234; turning it on shows the row and posts one.
        assertNull("no dialog once paid", clickAndGetDialog(rowSwitch));
        assertFalse(prefs.getBooleanPref(main, "PREF_ANOTHER_ROW_CHECKED", true));
        assertEquals(View.GONE, secondRow.getVisibility());
        assertNull(shadowOf(nm).getNotification(1234));
        rowSwitch.performClick();
        assertTrue(prefs.getBooleanPref(main, "PREF_ANOTHER_ROW_CHECKED", false));
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        assertTrue(shadowOf(nm).getNotification(1234) != null);
    }

    @Test
    public void everyFifthStartOffersTheUpgradeThenTheInstantAppAndTheInventoryFindsThePurchase() {
        com.a.a.a.a.d.allowPurchase(true);
        // Count 4 shows no dialog and count 5 offers the upgrade. Once paid, count 10 offers the
        // instant app instead, and that dialog's button opens MyApplication.linkUrl.
        startMain(4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startMain(5);
        upgrade(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(paid());

        MainActivity main = startMain(10);
        AlertDialog instant = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.get_insatnt_msg), shadowOf(instant).getMessage().toString());
        instant.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MyApplication.linkUrl, shadowOf(main).getNextStartedActivity().getDataString());

        // Clearing the flag and starting at 11, which shows no dialog, proves that startup's
        // inventory query finds the purchase and writes it back.
        prefs.putBooleanPref(main, "PREF_MANAGED_PRODUCT65", false);
        startMain(11);
        assertTrue("the inventory holds the purchase", paid());

        // With no app to open the link, neither the dialog's button nor the instant card stops the
        // main screen.
        main = startMain(15);
        // checkActivities(true) makes a start that no activity handles throw, so the test passes
        // only if the button and the cvgetInstant card both catch that failure.
        shadowOf(Device.app()).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.cvgetInstant).performClick();
        idle();
    }
}
