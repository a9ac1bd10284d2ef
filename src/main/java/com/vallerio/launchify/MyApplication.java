package com.vallerio.launchify;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the state and settings that the whole app shares.
 */
public class MyApplication extends Application {

    /**
     * Date only: formatting a time and parsing it back gives the start of that day, the value
     * usage and call rows are keyed by.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    /**
     * Minutes one tick adds to the usage columns, and to PREF_HOUR_COUNT. The tracking timer
     * ticks every timerIncrement minutes.
     */
    public static int usageIncrement = 1;
    public static int timerIncrement = 1;

    public static boolean isDebug = false;
    public static boolean isScreenActive = false;
    public static boolean isBackgroundTracking = false;
    public static boolean isScreenOff = false;
    public static boolean isPhoneBusy = false;
    public static boolean signatureMismatch = false;

    /**
     * Store pages of the instant app, com.vallerio.instant.
     */
    public static String linkUrl = "https://play.google.com/store/apps/details?id=com.vallerio.instant";
    public static String instantUrl = linkUrl;
    public static String instantAppUrl = linkUrl;
}
