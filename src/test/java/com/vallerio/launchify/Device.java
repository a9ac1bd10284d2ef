/*
 * Sets up the package manager state that the tests need, through Robolectric's
 * ShadowPackageManager. Each installed app gets a label, a 48x48 bitmap icon and a ".Main"
 * activity whose filter answers ACTION_MAIN in the given category plus CATEGORY_DEFAULT, so both
 * explicit lookups and implicit launcher or home intents resolve to it. app() returns the single
 * Robolectric application that every helper works against. nextStarted polls for an activity start
 * that may come from another thread.
 */
package com.vallerio.launchify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Sets up what a device has: a home app, launchable apps with icons, and this app's signature.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable app with a label and an icon. */
    public static void installApp(String packageName, String label) {
        install(packageName, label, Intent.CATEGORY_LAUNCHER);
    }

    /** Installs the home screen app that the launcher intent resolves to. */
    public static void installHome(String packageName) {
        install(packageName, "Home", Intent.CATEGORY_HOME);
    }

    /** Gives this app a signing certificate, as every installed app has on a device. */
    public static void signApp() {
        // Changes the installed package info in place, so later signature lookups on this app see
        // the certificate.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    /** Waits for the activity that the given one starts (from any thread), as the system would. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 50 tries 100 ms apart, about five seconds, idling the main looper each time so
        // starts posted from other threads get run; if nothing starts, it throws.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException(from.getClass().getSimpleName() + " opened nothing");
    }

    private static void install(String packageName, String label, String category) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new BitmapDrawable(app().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // The activity is named after the package, e.g. "a1.Main".
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // Implicit intents only match a filter that also has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }
}
