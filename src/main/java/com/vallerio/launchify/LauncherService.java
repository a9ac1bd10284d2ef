package com.vallerio.launchify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vallerio.launchify.receiver.LauncherReceiver;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;

import java.util.Timer;

/**
 * Background tracking: ticks HourlyUpdateTask every MyApplication.timerIncrement minutes and
 * listens for the screen going on and off, which only a receiver registered at run time hears.
 */
public class LauncherService extends Service {

    Context context;
    PrefsHelper prefs = new PrefsHelper();
    int hourCount;
    private Timer timer;
    private LauncherReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        screenReceiver = new LauncherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

        long period = MyApplication.timerIncrement * 60 * 1000L;
        timer = new Timer();
        timer.scheduleAtFixedRate(new HourlyUpdateTask(this, new Handler(Looper.getMainLooper())), period, period);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication.isBackgroundTracking = true;
        if (!MainActivity.isUsageAccessGranted(this)) {
            AppUsageUtils.showUsageAccessNotification(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LauncherBinder(this);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
