/*
 * Runs the video player inside the app under Robolectric. It covers opening the player from a
 * detail page's product video button, choosing pre- and post-roll ads and their order, and pause,
 * resume and destroy reaching the VideoView. It also checks which tapped ads open their link and
 * what init schedules. Each test starts from Host.start() and an emptied AsyncTask serial queue,
 * and reads ad requests back from the AdsLoader log.
 */
package com.fentavik.carbon.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import ralroren.ekranda.activities.DetailPageActivity;
import ralroren.ekranda.start.Host;
import ralroren.ekranda.utils.Helper;

/** The Carbon video player. */
@RunWith(RobolectricTestRunner.class)
public class CarbonVideoPlayerTest {

    private static final String VIDEO = "http://static.example/videos/1.mp4";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // the player tasks the app started at launch are done
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // A no-op task queued behind everything already on the serial executor; get() returns only
        // once those earlier tasks have run.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
    }

    @Test
    public void productVideoButtonPlaysTheVideoInTheCarbonPlayer() {
        Helper.fillLocalData(app);
        Intent intent = new Intent(app, DetailPageActivity.class)
                .putExtra("contentId", "c26").putExtra("likeCount", "15").putExtra("position", 0);
        RecyclerView list = Host.<DetailPageActivity>launch(intent).findViewById(ralroren.ekranda.R.id.layout_listview);
        View[] button = new View[1];
        assertTrue(Host.runUntil(() -> (button[0] = shownVideoButton(list)) != null, 15000));
        button[0].performClick();

        // The video must already play in the started player with no further tap.
        VideoView video = videoView(Host.follow(5000));
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void preRollIsAskedFirstThenTheContentPlaysAndTheLifecycleReachesThePlayer() {
        VideoAd pre = new VideoAd("http://ads.example/pre", VideoAdType.PRE_ROLL);
        VideoAd post = new VideoAd("http://ads.example/post", VideoAdType.POST_ROLL);
        // The first ad of the asked type in list order is expected: pre beats the later PRE_ROLL
        // ad, and the POST_ROLL ad ahead of it is passed over.
        assertSame(pre, VideoAdUtils.getVideoAdForType(Arrays.asList(post, pre, new VideoAd("x", VideoAdType.PRE_ROLL)), VideoAdType.PRE_ROLL));
        // No ad of the type, or a null list, gives null rather than an exception.
        assertNull(VideoAdUtils.getVideoAdForType(Arrays.asList(pre), VideoAdType.POST_ROLL));
        assertNull(VideoAdUtils.getVideoAdForType(null, VideoAdType.PRE_ROLL));

        ActivityController<CarbonVideoActivity> player = Robolectric.buildActivity(CarbonVideoActivity.class,
                start(CarbonVideoConfig.builder(VIDEO).videoAds(Arrays.asList(post, pre)).build())).setup();
        VideoView video = videoView(player.get());
        assertTrue(video.isPlaying());
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        assertEquals(Arrays.asList("pre"), adRequests());

        player.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        player.resume();
        assertTrue(video.isPlaying());
        // Firing the completion listener by hand ends the content, which is what brings the
        // post-roll request.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("pre", "post"), adRequests());
        player.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void dfpAdsTappedOpenTheirLinkOnlyWhenTheRemoteConfigTurnsTheDefaultPlayerOff() {
        Activity player = Host.launch(start(CarbonVideoConfig.builder(VIDEO).build()));
        // Each tap builds a new helper, so this setting counts as it is at tap time.
        CarbonVideoPlayerManager.internal().setUseDefaultImaPlayer(false);
        // GDFP as the ad system, or gdfp among the wrapper systems, both count; AdSense with other
        // wrappers, with null wrappers, or no ad at all opens nothing.
        assertEquals(TestAd.LINK, tap(player, new TestAd("GDFP")));
        assertEquals(TestAd.LINK, tap(player, new TestAd("AdSense", "VAST", "gdfp")));
        assertNull(tap(player, new TestAd("AdSense", "VAST")));
        assertNull(tap(player, new TestAd("AdSense", (String[]) null)));
        assertNull(tap(player, null));
        // the link is read from the ad's own class only: none found, nothing opens
        assertNull(tap(player, new TestAd("GDFP") {}));

        TestAd dfp = new TestAd("GDFP");
        FrameLayout container = new FrameLayout(player);
        WebView web = new WebView(player);
        container.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Starting a DFP ad in a container moves its web view up by the carbon_web_view_top_margin
        // dimension.
        CarbonAdEventHelper.create(dfp).onAdStarted(dfp, container);
        assertEquals(-player.getResources().getDimensionPixelSize(R.dimen.carbon_web_view_top_margin),
                ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);

        CarbonVideoPlayerManager.internal().setUseDefaultImaPlayer(true);
        assertNull(tap(player, dfp));
    }

    @Test
    public void initReadsTheRemoteConfigAndFetchesTheAdvertisingIdOnlyWhenNoneIsKept() {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work lands in this list instead of running, so the test can count what init
        // schedules and run it when it chooses.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        CarbonVideoPlayerManager.internal().setUseDefaultImaPlayer(true);
        CarbonVideoPlayerManager.init(app, "/6499/example/interstitial");
        // With no advertising id kept, two tasks: the remote config read and the advertising id
        // fetch.
        assertEquals(2, tasks.size());
        tasks.forEach(Runnable::run);
        assertEquals(false, CarbonVideoPlayerManager.internal().useDefaultImaPlayer());
        assertNull(CarbonVideoPlayerManager.internal().getAdvertisingId());

        CarbonVideoPlayerManager.internal().setAdvertisingId("kept");
        tasks.clear();
        CarbonVideoPlayerManager.init(app, "/6499/example/interstitial");
        // With an id kept, only the remote config task is scheduled and the kept id stays.
        assertEquals(1, tasks.size());
        assertEquals("kept", CarbonVideoPlayerManager.internal().getAdvertisingId());
    }

    private Intent start(CarbonVideoConfig config) {
        // A bare activity only makes the call; the intent it asked for is returned without being
        // launched.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        CarbonVideoActivity.start(from, config);
        return shadowOf(from).getNextStartedActivity();
    }

    private static String tap(Activity player, Ad ad) {
        CarbonAdEventHelper.create(ad).onAdTapped(ad);
        Intent opened = shadowOf(player).getNextStartedActivity();
        // The data URI of the activity the tap started, or null when it started none.
        return opened == null ? null : opened.getDataString();
    }

    private static List<String> adRequests() {
        List<String> kinds = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsLoader"))
            kinds.add(item.msg.replaceAll(".*ads.example/(\\w+).*", "$1"));
        return kinds;
    }

    private static VideoView videoView(Activity player) {
        ViewGroup playback = player.findViewById(R.id.carbon_video_player_with_ad_playback);
        // The VideoView is expected as the first child of the playback container.
        return (VideoView) playback.getChildAt(0);
    }

    private static View shownVideoButton(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(ralroren.ekranda.R.id.productVideoButton);
            if (button.getVisibility() == View.VISIBLE) return button;
        }
        return null;
    }

    static class TestAd implements Ad {
        static final String LINK = "http://static.example/ad";
        private final String clickThroughUrl = LINK;
        private final String system;
        private final String[] wrappers;

        TestAd(String system, String... wrappers) {
            this.system = system;
            this.wrappers = wrappers;
        }

        @Override
        public String getAdSystem() {
            return system;
        }

        @Override
        public String[] getAdWrapperSystems() {
            return wrappers;
        }
    }
}
