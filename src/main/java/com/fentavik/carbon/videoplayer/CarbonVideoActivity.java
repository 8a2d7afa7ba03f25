/*
 * Hosts the video fragment full screen. start puts a CarbonVideoConfig into the launching intent,
 * onCreate adds the fragment or finds the restored one, and the first onStart hands the config to
 * the fragment's loadVideo. The activity is registered on the default EventBus only between
 * onStart and onStop. While registered, an AdTappedEvent with a non-empty URL opens that URL
 * through an ACTION_VIEW intent.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarbonVideoActivity extends AppCompatActivity {
    private static final String EXTRA_CONFIG = "carbon_video_config";

    private CarbonVideoFragment fragment;
    /**
     * Set on the first onStart, so later starts, such as coming back from the opened URL, do not
     * load the video again. It is not saved, so a recreated activity loads again.
     */
    private boolean videoLoaded;

    public static void start(Context context, CarbonVideoConfig carbonVideoConfig) {
        Intent intent = new Intent(context, CarbonVideoActivity.class);
        // The config is Serializable, so it goes in through putExtra's Serializable overload and
        // comes back out through getSerializableExtra.
        intent.putExtra(EXTRA_CONFIG, carbonVideoConfig);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fixed id, so a fragment restored after recreation finds its container again.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.carbon_video_container);
        setContentView(container);

        fragment = (CarbonVideoFragment) getSupportFragmentManager().findFragmentById(R.id.carbon_video_container);
        if (fragment == null) {
            fragment = new CarbonVideoFragment();
            // commitNow adds the fragment at once, so it is attached before onStart calls
            // loadVideo on it.
            getSupportFragmentManager().beginTransaction().add(R.id.carbon_video_container, fragment).commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // The fragment's view, which loadVideo needs, exists once super.onStart has run.
        if (!videoLoaded) {
            videoLoaded = true;
            fragment.loadVideo((CarbonVideoConfig) getIntent().getSerializableExtra(EXTRA_CONFIG));
        }
    }

    @Override
    protected void onStop() {
        // Mirrors the register call in onStart, so every start registers once and every stop
        // unregisters once.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdTapped(AdTappedEvent event) {
        // TextUtils.isEmpty treats null and "" alike, so either URL is skipped without starting an
        // activity.
        if (!TextUtils.isEmpty(event.getClickThroughUrl())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getClickThroughUrl())));
        }
    }
}
