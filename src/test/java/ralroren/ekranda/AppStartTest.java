/*
 * Drives the app's start-up under Robolectric and checks where it ends. With consent stored, the
 * launcher intent goes through SplashActivity to MainActivity, whose tabs come from the served
 * channel containers; without consent it goes to WizardActivity instead. Each test calls
 * Host.start() first, then launches an intent and waits through Host.follow, nextStarted or
 * runUntil, each given a limit in milliseconds. firstTabFeed is shared with the other test classes
 * to reach the first tab's feed list.
 */
package ralroren.ekranda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.activities.SplashActivity;
import ralroren.ekranda.activities.WizardActivity;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.ChannelContainer;
import ralroren.ekranda.start.Host;

/** The app starts from its launcher through the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent launcher() {
        // The launcher intent is resolved through the package manager, so the test starts
        // whichever activity the manifest marks as launcher instead of naming SplashActivity
        // itself.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void startsThroughSplashToTheServedChannelTabsAndFirstFeedPage() {
        // Storing the consent flag before the launch is what sends start-up on to MainActivity;
        // firstRunOpensTheIntroInsteadOfTheMainScreen leaves it unset and gets the intro.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("userAgree", true).commit();
        assertTrue(app instanceof EkrandaApp);
        assertTrue(EkrandaApp.getEkrandaClient() != null && EkrandaApp.getLidyanaClient() != null);
        SplashActivity splash = Host.launch(launcher());

        MainActivity main = Host.follow(15000);
        // By the time the main screen has been followed, the splash is expected to have finished
        // itself.
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList("Kadın", "Erkek", "Çocuk", "Aksesuar"), descriptions(MainActivity.channelContainers));
        assertFalse(MainActivity.menuItems.isEmpty());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Five tabs are one leading tab ahead of the four containers, which is why the last
        // container sits at index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Tümü", tabs.getTabAt(0).getText().toString());
        assertEquals("Aksesuar", tabs.getTabAt(4).getText().toString());

        RecyclerView feed = firstTabFeed(main);
        // Waiting for more than 20 items, rather than for any item, gives the first page time to
        // arrive together with its ad slots.
        assertTrue(Host.runUntil(() -> feed.getAdapter().getItemCount() > 20, 15000));
        // 20 items of the first page and the ad slots at 0, 5 and 15
        assertEquals(23, feed.getAdapter().getItemCount());
    }

    @Test
    public void firstRunOpensTheIntroInsteadOfTheMainScreen() {
        Host.launch(launcher());
        Intent next = Host.nextStarted(15000);
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        // This extra marks the start-up path, on which agreeing in the intro goes on to the main
        // screen (see EntryTest).
        assertTrue(next.getBooleanExtra("main_activity", false));
    }

    @Test
    public void fourFixedChannelsWhenTheContainersDoNotLoad() {
        // MainActivity's own fallback when no container list is there
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        TabLayout tabs = main.findViewById(R.id.tabs);
        // MainActivity is launched directly, skipping the splash, yet five tabs are still
        // expected, with the second named like the second served channel.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Erkek", tabs.getTabAt(1).getText().toString());
    }

    static RecyclerView firstTabFeed(MainActivity main) {
        // Searches the attached fragments for the one created with tab_position 0 that already has
        // a view, since a pager can hold several tab fragments; fails with an AssertionError when
        // none matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.getArguments().getInt("tab_position") == 0 && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.content);
        throw new AssertionError("no first tab");
    }

    private static List<String> descriptions(List<ChannelContainer> containers) {
        // Maps containers to their descriptions in order, so the comparison checks order as well
        // as names.
        return containers.stream().map(ChannelContainer::getDescription).toList();
    }
}
