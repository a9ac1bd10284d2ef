/*
 * Shows a one-page onboarding pager and then moves on to MainActivity, either when the start
 * button is tapped or after 15 seconds. onCreate picks the page text by API level, builds the
 * pager adapter and posts a DelayedExitTask. Both paths end in launchMainAndFinish. The alive
 * flag, cleared in onDestroy, is what the delayed task checks before it acts.
 */
package com.vallerio.onboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.vallerio.launchify.MainActivity;
import com.vallerio.launchify.R;

public class ActivityOnboard extends Activity implements View.OnClickListener {
    ViewPager pager;
    AppCompatButton startButton;
    PagerAdapter pagerAdapter;
    String[] texts;
    int[] images;
    /**
     * DelayedExitTask reads this flag and launches only while it is true, so a tap that already
     * finished the activity is not followed by a second launch.
     */
    boolean alive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        // KITKAT_WATCH is API 20, so API 21 and above get the alternative string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            texts = new String[]{getString(R.string.onboard1_for_5_1)};
        } else {
            texts = new String[]{getString(R.string.onboard1)};
        }
        // The adapter reads texts and images at the same index, so this array needs at least as
        // many entries as texts.
        images = new int[]{R.drawable.play_store_512};
        pager = (ViewPager) findViewById(R.id.view_pager);
        startButton = (AppCompatButton) findViewById(R.id.btn_get_start);
        startButton.setOnClickListener(this);

        pagerAdapter = new OnboardPagerAdapter(this, this, texts, images);
        pager.setAdapter(pagerAdapter);

        final Handler handler = new Handler();
        // 15 * 1000 = 15000 ms. The no-argument Handler binds to the looper of the calling thread,
        // which here is the UI thread, so the task runs there.
        handler.postDelayed(new DelayedExitTask(this), 15 * 1000);
    }

    final void launchMainAndFinish() {
        Intent mainIntent = new Intent(ActivityOnboard.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops the
        // activities above it, rather than stacking a new instance.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_start:
                launchMainAndFinish();
                break;

            default:
                break;
        }
    }
}
