/*
 * Robolectric tests of the main screen: the tabbed home feed with paging, ad slots and
 * pull-to-refresh, the new-content checker, likes, the navigation drawer and the back button.
 * setUp stores user agreement in the default preferences, fills MainActivity's static channel
 * containers and menu items with synchronous client calls, clears HomePageFragment's static list
 * of shown full-page surveys, and only then launches the activity. Helpers reach into fragments by
 * reflection: tab() finds a shown fragment by its tab_position argument, feed() returns that
 * fragment's live contents list so later changes show through, and ids() turns rows into a string
 * where null rows are ad slots "AD" and new items carry "*". Input goes through touch events, menu
 * clicks and looper idling wherever the UI path itself is under test.
 */
package ralroren.ekranda.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import ralroren.ekranda.R;
import ralroren.ekranda.activities.DetailPageActivity;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.adapters.ScreenCardAdapter;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.MainFeedItem;
import ralroren.ekranda.network.EkrandaClient;
import ralroren.ekranda.network.FutureContentChecker;
import ralroren.ekranda.start.Host;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Home feed, new content, likes, drawer and exit on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Expected first page of the first tab: 20 items with null ad slots at positions 0, 5 and 15,
     * making 23 rows.
     */
    private static final String PAGE_ONE = "AD,c26,c25,c24,c23,AD,c22,c21,c20,c19,c18,c17,c16,c15,c14,AD,c13,c11,c10,c9,c8,c7,c6";
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the activity is launched
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("userAgree", true).commit();
        // execute() runs the calls synchronously, so the static data is in place before launch.
        MainActivity.channelContainers = EkrandaApp.getEkrandaClient().getChannelContainers().execute().body();
        MainActivity.menuItems = EkrandaApp.getEkrandaClient().getMenuItems().execute().body();
        ((List<?>) field(HomePageFragment.class, "showedFullPageSurveys").get(null)).clear();
        main = Host.launch(new Intent(app, MainActivity.class));
    }

    @Test
    public void homeFeedPagesWithAdSlotsLoadsMoreAtTheEndAndReloadsOnPull() throws Exception {
        List<MainFeedItem> feed = feed(0);
        assertEquals(PAGE_ONE, ids(feed));
        // The kids tab has three items and no top ad slot while the first tab is selected.
        assertEquals("c21,c15,c9", ids(feed(3)));
        View card = holder(0, 1);
        assertEquals("Sabah Kahvesi 36. Bölüm", text(card, R.id.categoryName));
        MainFeedItem.Stats stats = feed.get(1).getStats();
        // The like text shows likes minus dislikes.
        assertEquals(String.valueOf(stats.getLikeCount() - stats.getDislikeCount()), text(card, R.id.likeText));

        RecyclerView list = list(0);
        // Scrolling far past the end loads the next page: 23 rows plus c4, c2, an ad slot and c1
        // gives 27.
        list.scrollBy(0, 100000);
        assertTrue(Host.runUntil(() -> feed.size() == 27, 5000));
        assertEquals(PAGE_ONE + ",c4,c2,AD,c1", ids(feed));

        // A pull reloads from page one, so the size drops back to 23 and paging again yields the
        // same 27 rows.
        pull(tab(0));
        assertTrue(Host.runUntil(() -> feed.size() == 23, 5000));
        list.scrollBy(0, 100000);
        assertTrue(Host.runUntil(() -> feed.size() == 27, 5000));
        assertEquals(PAGE_ONE + ",c4,c2,AD,c1", ids(feed));
    }

    @Test
    public void switchingTabsMovesTheTopAdSlot() throws Exception {
        // Only the selected tab has the top ad slot: selecting tab 3 gives the kids list its "AD"
        // and removes the first tab's, and substring(3) drops the leading "AD,".
        List<MainFeedItem> all = feed(0), kids = feed(3);
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        // The condition never holds, so this only runs the looper for 100 ms.
        Host.runUntil(() -> false, 100);
        assertEquals("AD,c21,c15,c9", ids(kids));
        assertEquals(PAGE_ONE.substring(3), ids(all));
        tabs.getTabAt(0).select();
        Host.runUntil(() -> false, 100);
        assertEquals("c21,c15,c9", ids(kids));
        assertEquals(PAGE_ONE, ids(all));
    }

    @Test
    public void pullThenTabSwitchBeforeTheAnswerKeepsTheAdSlots() throws Exception {
        List<MainFeedItem> all = feed(0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        pull(tab(0));
        tabs.getTabAt(3).select();
        // The refreshed page arrives while tab 3 is selected and holds 20 rows, the items without
        // slots; back on the first tab the list must again match PAGE_ONE with all three slots.
        assertTrue(Host.runUntil(() -> all.size() == 20, 5000));
        tabs.getTabAt(0).select();
        Host.runUntil(() -> false, 100);
        assertEquals(PAGE_ONE, ids(all));
    }

    @Test
    public void surveyVideoTapPlaysItsOwnVideoOnly() throws Exception {
        RecyclerView list = list(0);
        ScreenCardAdapter.SurveyViewHolder video = (ScreenCardAdapter.SurveyViewHolder) list.getChildViewHolder(holder(0, 8));
        // The card at position 8 is a video survey; tapping it starts the video player activity.
        tap(video.surveyView);
        assertEquals("com.fentavik.carbon.videoplayer.CarbonVideoActivity", Host.nextStarted(3000).getComponent().getClassName());
        // recycled for the cover survey c24
        list.getAdapter().bindViewHolder(video, 3);
        // After rebinding to position 3 the same holder must start nothing, so no tap handling
        // from the earlier bind may remain.
        tap(video.surveyView);
        assertNull(Host.nextStarted(1000));
        // its video page is gone
        feed(0).get(8).getProperties()[2].setValue("http://static.example/ekranda_video/2");
        list.getAdapter().bindViewHolder(video, 8);
        // Rebound with its changed third property, the card must start no activity when tapped.
        tap(video.surveyView);
        assertNull(Host.nextStarted(1000));
    }

    @Test
    public void failedPageShowsTheErrorLayoutAndItsTapReloads() throws Exception {
        HomePageFragment home = tab(0);
        List<MainFeedItem> feed = feed(0);
        // The feed URL is an instance field, swapped by reflection to a path that fails and
        // restored before each reload.
        Field url = field(HomePageFragment.class, "URL_FEED_CONTENT");
        Object served = url.get(home);
        // The first round fails the first page through a pull, the second fails a next page
        // through scrolling.
        for (boolean nextPage : new boolean[] {false, true}) {
            url.set(home, "/api/none?%d%d");
            if (nextPage) list(0).scrollBy(0, 100000);
            else pull(home);
            // On failure an error layout is added inside recyclerContainer and the list is hidden.
            assertTrue(Host.runUntil(() -> home.recyclerContainer.findViewById(R.id.errorLayoutId) != null, 5000));
            assertEquals(View.GONE, list(0).getVisibility());
            assertEquals("Bir hata oluştu. Tekrar denemek için dokunun.", text(home.recyclerContainer, R.id.msfl_error_message));

            url.set(home, served);
            // Tapping the container reloads; with the URL restored, even after a failed next page
            // the reload yields exactly PAGE_ONE, so it starts from page one.
            home.recyclerContainer.performClick();
            assertTrue(Host.runUntil(() -> home.recyclerContainer.findViewById(R.id.errorLayoutId) == null, 5000));
            assertEquals(View.VISIBLE, list(0).getVisibility());
            assertEquals(PAGE_ONE, ids(feed));
        }
    }

    @Test
    public void checkerPutsNewerItemsOnTopWithChimeSnackbarAndSurveyOnce() throws Exception {
        HomePageFragment home = tab(0);
        List<MainFeedItem> feed = feed(0);
        // With c23 as the anchor, the expected prefix shows c26 (flagged new), c25 and c24 put
        // between the top slot and the old c26, and the snackbar reports one new item.
        check("c23");
        assertEquals("AD,c26*,c25,c24,c26", ids(feed.subList(0, 5)));
        assertEquals("1 yeni ürün eklendi!", text(home.getView(), R.id.snackbar_text));
        assertEquals(View.VISIBLE, ((View) home.getView().findViewById(R.id.snackbar_text).getParent()).getVisibility());
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(home.mPlayer).getState());
        // The full-page survey opens on the first check; the second check with the same anchor
        // opens nothing, as the survey counts as shown.
        Intent survey = Host.nextStarted(1000);
        assertEquals("http://static.example/anket/1", survey.getStringExtra("pageUrl"));
        assertEquals("FullPageSurvey", survey.getStringExtra("screenTitle"));

        check("c23");
        assertNull(Host.nextStarted(200));
    }

    @Test
    public void checkerOnAHiddenFirstTabTakesEachNewItemOnce() throws Exception {
        List<MainFeedItem> feed = feed(0);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        check("c24");
        // The hidden tab has no top slot, and with c24 as anchor only c26 and c25 go on top.
        assertEquals("c26*,c25,c26,c25,c24", ids(feed.subList(0, 5)));
        check(null);
        // check(null) keeps the last anchor; 23 rows minus the top slot plus two new items gives
        // 24, so the second run added nothing.
        assertEquals(24, feed.size());
    }

    @Test
    public void likeCountsAtOnceReachesTheServerIsKeptAndTakesTheDetailPageChange() throws Exception {
        feed(0);
        View card = holder(0, 1);
        int shown = Integer.parseInt(text(card, R.id.likeText));
        int served = likes("c26");
        card.findViewById(R.id.likeLayout).performClick();
        // The count rises at once, before the server answers; the server's own count follows
        // within five seconds.
        assertEquals(String.valueOf(shown + 1), text(card, R.id.likeText));
        assertTrue(Host.runUntil(() -> likes("c26") == served + 1, 5000));

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // Stopping the activity and clearing the static set means the relaunched screen must
        // restore the liked ids from storage.
        MainActivity.likedContents = null;
        main = Host.launch(new Intent(app, MainActivity.class));
        feed(0);
        assertTrue(MainActivity.likedContents.contains("c26"));
        View again = holder(0, 1);
        assertEquals(R.drawable.img_cell_like_icn_active,
                shadowOf(((ImageView) again.findViewById(R.id.likeImage)).getDrawable()).getCreatedFromResId());
        String liked = text(again, R.id.likeText);
        again.findViewById(R.id.likeLayout).performClick();
        // Liking an already liked item leaves its count unchanged.
        assertEquals(liked, text(again, R.id.likeText));

        View other = holder(0, 4);
        int before = Integer.parseInt(text(other, R.id.likeText));
        other.findViewById(R.id.mainLayout).performClick();
        Intent opened = Host.nextStarted(1000);
        DetailPageActivity detail = Host.launch(opened);
        View heart = detail.findViewById(R.id.likeLayout);
        // The heart gets its click listener only after the detail page has loaded.
        assertTrue(Host.runUntil(heart::hasOnClickListeners, 5000));
        heart.performClick();
        detail.onBackPressed();
        assertEquals(111, shadowOf(detail).getResultCode());
        // Leaving the detail page sets result code 111; the result is handed to the main activity
        // through its shadow, and the card at position 4 then shows one more like.
        shadowOf(main).receiveResult(opened, 111, shadowOf(detail).getResultIntent());
        Host.runUntil(() -> false, 100);
        assertEquals(String.valueOf(before + 1), text(holder(0, 4), R.id.likeText));
    }

    @Test
    public void failedLikeIsTakenBack() throws Exception {
        feed(0);
        Field client = field(EkrandaApp.class, "ekrandaClient");
        Object served = client.get(null);
        // A client aimed at port 1 on the loopback address makes every like request fail; the
        // original is restored in finally.
        client.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(EkrandaClient.class));
        try {
            for (int position : new int[] {1, 4}) {
                View card = holder(0, position);
                String before = text(card, R.id.likeText);
                card.findViewById(R.id.likeLayout).performClick();
                // The count changes at once and must return to its old value once the request
                // fails, with the id left out of likedContents.
                assertNotEquals(before, text(card, R.id.likeText));
                assertTrue(Host.runUntil(() -> text(card, R.id.likeText).equals(before), 5000));
                assertFalse(MainActivity.likedContents.contains(feed(0).get(position).getId()));
            }
        } finally {
            client.set(null, served);
        }
    }

    @Test
    public void drawerOpensCategoriesHomeSponsorFavouritesAndAbout() throws Exception {
        openDrawer();
        ListView rows = main.findViewById(R.id.left_drawer_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) titles.append(text(rows.getChildAt(i), R.id.categoryName)).append(',');
        assertEquals("MENÜ,Anasayfa,Kadın Giyim,Erkek Giyim,Çocuk,Aksesuar,", titles.toString());

        // Row 5 carries the sponsor image, which opens a web page.
        rows.getChildAt(5).findViewById(R.id.sponsorImageView).performClick();
        assertEquals("http://static.example/sponsor", Host.nextStarted(1000).getStringExtra("pageUrl"));
        main.findViewById(R.id.nav_drawer_my_favourites_layout).performClick();
        assertEquals("ralroren.ekranda.activities.FavoritesActivity", Host.nextStarted(1000).getComponent().getClassName());
        main.findViewById(R.id.navigation_info_button).performClick();
        assertEquals("ralroren.ekranda.activities.AboutActivity", Host.nextStarted(1000).getComponent().getClassName());

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int row : new int[] {3, 4}) {
            openDrawer();
            // Rows 3 and 4 open single categories: the tabs are hidden and only one tab remains,
            // so the first tab's list is the last chosen category.
            shadowOf(rows).performItemClick(row);
            frames();
            assertEquals(View.GONE, tabs.getVisibility());
            assertEquals(1, tabs.getTabCount());
        }
        assertEquals("AD,c18,c7", ids(feed(0)));
        openDrawer();
        // Row 1 brings back the home screen with five tabs and the first page.
        shadowOf(rows).performItemClick(1);
        frames();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(5, tabs.getTabCount());
        assertEquals(PAGE_ONE, ids(feed(0)));
    }

    @Test
    @SuppressWarnings("removal")
    public void backClosesTheDrawerThenWarnsThenExits() throws Exception {
        openDrawer();
        main.onBackPressed();
        frames();
        assertFalse(((DrawerLayout) main.findViewById(R.id.mDrawerLayout)).isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer, with no toast; the second shows the exit
        // warning.
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals("Uygulamadan çıkmak için geri tuşuna bir kez daha basınız.", ShadowToast.getTextOfLatestToast());

        // A liked id added now must be saved to preferences on exit.
        MainActivity.likedContents.add("c24");
        int[] exit = {-1};
        // The security manager turns System.exit into a recorded status and an exception, so the
        // test JVM keeps running; checkPermission allows everything else, including removing the
        // manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException();
            }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
        // Reading the default preferences file from disk shows that the liked id was written
        // before the exit.
        java.io.File prefs = new java.io.File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(new String(java.nio.file.Files.readAllBytes(prefs.toPath())).contains("c24"));
    }

    // ---- helpers ----

    private HomePageFragment tab(int position) {
        // Fragments without a view are skipped, so only shown tabs match their tab_position
        // argument.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomePageFragment && f.getView() != null && f.getArguments().getInt("tab_position") == position)
                return (HomePageFragment) f;
        throw new AssertionError("no tab " + position);
    }

    private RecyclerView list(int position) {
        return tab(position).getView().findViewById(R.id.content);
    }

    @SuppressWarnings("unchecked")
    private List<MainFeedItem> feed(int position) throws Exception {
        List<MainFeedItem> feed = (List<MainFeedItem>) field(HomePageFragment.class, "contents").get(tab(position));
        // Waits up to 15 seconds for the first page, then returns the fragment's live list.
        assertTrue(Host.runUntil(() -> !feed.isEmpty(), 15000));
        return feed;
    }

    private View holder(int tab, int position) {
        RecyclerView list = list(tab);
        // Scrolling makes the row get laid out, so its holder exists after the wait.
        list.scrollToPosition(position);
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the first tab's own checker as its schedule would, from the given anchor id. */
    private void check(String anchor) throws Exception {
        // updateOldFirstItemId sets the id the checker compares against; the checker runs on its
        // own thread, joined so its network work is done, then the looper runs 100 ms for the UI
        // updates it posted.
        FutureContentChecker checker = (FutureContentChecker) field(HomePageFragment.class, "futureContentChecker").get(tab(0));
        if (anchor != null) checker.updateOldFirstItemId(anchor);
        Thread thread = new Thread(checker);
        thread.start();
        thread.join();
        Host.runUntil(() -> false, 100);
    }

    private static int likes(String id) {
        try {
            // The synchronous call's IOException is wrapped, so likes() can be used inside
            // runUntil lambdas.
            return EkrandaApp.getEkrandaClient().getContentDetails(id).execute().body().getStats().getLikeCount();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A downward drag at the top of the list; SwipeRefreshLayout calls its listener once its spinner has settled. */
    private void pull(HomePageFragment fragment) throws Exception {
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.mainRecyclerViewSwipeRefresh);
        ((RecyclerView) fragment.getView().findViewById(R.id.content)).scrollToPosition(0);
        // The list must be at its top, or the drag would scroll the list instead of starting the
        // refresh.
        Host.runUntil(() -> !swipe.canChildScrollUp(), 2000);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The drag goes from y 10 to 450 in 50-pixel steps over 500 ms.
        for (int y = 50; y <= 450; y += 50) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // After the release the layout is refreshing; the listener is fetched by reflection and
        // called now instead of waiting for the spinner.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(swipe)).onRefresh();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void openDrawer() {
        // The home menu item opens the drawer, and the frames let its slide finish.
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames();
        assertTrue(((DrawerLayout) main.findViewById(R.id.mDrawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    /** Draws frames while the clock runs, so the drawer's slide animations end as on a screen. */
    private void frames() {
        View root = main.getWindow().getDecorView();
        // 40 frames of 20 ms each give the animations 800 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String ids(List<MainFeedItem> rows) {
        // A null row becomes "AD" and a new item gets "*", so a new c26 reads "c26*".
        return rows.stream().map(i -> i == null ? "AD" : i.getId() + (i.isNew() ? "*" : "")).collect(Collectors.joining(","));
    }
}
