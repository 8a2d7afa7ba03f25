/*
 * Covers the ways into the app other than a plain start: the first-run intro and its consent, the
 * About screen, BrowserActivity's SSL and back handling, full-page surveys, opened push
 * notifications, deep links, and interstitial and banner ads. launcher() sets the consent flag
 * and, when given a link, turns the launch intent into a VIEW intent carrying it. Ad behaviour is
 * checked through log lines tagged PublisherInterstitial, counted by interstitialRequests().
 */
package ralroren.ekranda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.onesignal.OneSignal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import ralroren.ekranda.activities.*;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.listeners.WebViewFallback;
import ralroren.ekranda.start.Host;
import ralroren.ekranda.utils.Helper;

/** Intro, in-app browsers, opened notifications, deep links and ads. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    static final String LINK = "fb000000000000000://open?feedId=c26";
    static final String CART = "https://m.lidyana.com/cart?gid=1&act=secondscreen";
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent launcher(boolean agreed, String link) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("userAgree", agreed).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With a link, the launcher intent becomes ACTION_VIEW with that data, as a deep link
        // arriving from outside would.
        return link == null ? intent : intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static long interstitialRequests() {
        // Each loadAd log line counts as one interstitial request; the count covers every such
        // line logged in the test so far.
        return ShadowLog.getLogsForTag("PublisherInterstitial").stream().filter(l -> l.msg.startsWith("loadAd")).count();
    }

    @Test
    public void firstRunIntroAgreesOnItsLastPageThenGoesOnWithTheLaunchLink() {
        Host.launch(launcher(false, LINK));
        WizardActivity wizard = Host.follow(15000);
        ViewPager pager = wizard.findViewById(R.id.pager);
        View agree = wizard.findViewById(R.id.agreeButton);
        // On first run the intro cannot be closed, only agreed to.
        assertEquals(View.GONE, wizard.findViewById(R.id.wizardCloseButton).getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        // The agree button stays hidden until the last of the four pages, index 3.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, agree.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, agree.getVisibility());
        agree.performClick();
        assertTrue(wizard.isFinishing() && Helper.getUserAgree(app));
        Intent main = Host.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), target(main));
        // The launch link is handed on to MainActivity as its data, so agreeing does not lose the
        // deep link.
        assertEquals(LINK, main.getDataString());

        // A later launch with consent stored skips the intro.
        Host.launch(launcher(true, null));
        assertEquals(MainActivity.class.getName(), target(Host.nextStarted(15000)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheIntroClosable() {
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.navigation_info_button).performClick();
        AboutActivity about = Host.follow(5000);
        assertEquals("Ekranda 1.0", ((TextView) about.findViewById(R.id.aboutVersionText)).getText().toString());
        about.findViewById(R.id.aboutIntroButton).performClick();
        WizardActivity wizard = Host.follow(5000);
        View close = wizard.findViewById(R.id.wizardCloseButton);
        // Opened from About, the intro shows a close button, unlike on first run.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(wizard.isFinishing());
        // agreeing here records consent but opens no main screen
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(3);
        wizard.findViewById(R.id.agreeButton).performClick();
        assertTrue(Helper.getUserAgree(app));
        assertNull(Host.nextStarted(500));
    }

    @Test
    public void browserLoadsUnderItsTitleStopsOnSslErrorsAndBackWalksTheHistory() {
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        // WebViewFallback.openUri is the entry used here to open the cart address in
        // BrowserActivity under the given title.
        new WebViewFallback().openUri(main, Uri.parse(CART), "Sepetim");
        BrowserActivity browser = Host.follow(5000);
        ShadowWebView web = shadowOf(browser.ekrandaWeb);
        assertTrue(Host.runUntil(() -> CART.equals(web.getLastLoadedUrl()), 5000));
        assertEquals("Sepetim", browser.getSupportActionBar().getTitle());

        // Both SSL error kinds must cancel the load and show a dialog; only the untrusted-issuer
        // case carries a message text.
        for (int error : new int[] {SslError.SSL_UNTRUSTED, SslError.SSL_INVALID}) {
            boolean[] cancelled = {false};
            // Only cancel is overridden; the flag shows the client refused the page instead of
            // proceeding.
            web.getWebViewClient().onReceivedSslError(browser.ekrandaWeb, new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            }, new SslError(error, new SslCertificate("a", "b", "c", "d"), CART));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(cancelled[0] && dialog.isShowing());
            assertEquals(error == SslError.SSL_UNTRUSTED ? "SSL Sertifika sağlayıcısı güvenli değil." : "",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }

        for (String page : new String[] {CART, CART + "&p=2", CART + "&p=3"})
            web.pushEntryToHistory(page);
        // The back handling lives in the web view's key listener, which has no public getter, so
        // it is read through the private listener fields and called directly to see its return
        // value.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(browser.ekrandaWeb, "mListenerInfo"), "mOnKeyListener");
        for (int press = 1; press <= 3; press++) {
            // Each press sends DOWN then UP, and DOWN's result is checked: the first two presses
            // go back in history and report handled, the third is not handled and makes no further
            // goBack call, leaving the count at 2.
            boolean handled = keys.onKey(browser.ekrandaWeb, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            keys.onKey(browser.ekrandaWeb, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(press < 3, handled);
            assertEquals(Math.min(press, 2), web.getGoBackInvocations());
        }
    }

    @Test
    public void fullPageSurveyHasACloseButtonInsteadOfTheToolbarAndYoutubeTurnsLandscape() {
        for (String url : new String[] {"https://www.youtube.com/embed/a1", "http://static.example/anket/1"}) {
            // recreated, as Android does when the requested orientation turns it
            BrowserActivity survey = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                    .putExtra("pageUrl", url).putExtra("screenTitle", "FullPageSurvey")).setup().recreate().get();
            assertTrue(Host.runUntil(() -> url.equals(shadowOf(survey.ekrandaWeb).getLastLoadedUrl()), 5000));
            // The FullPageSurvey title hides the toolbar in favour of surveyCloseButton; a YouTube
            // address asks for landscape, any other for portrait.
            assertEquals(View.GONE, survey.findViewById(R.id.toolbar).getVisibility());
            assertEquals(url.contains("youtube") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, survey.getRequestedOrientation());
            survey.findViewById(R.id.surveyCloseButton).performClick();
            assertTrue(survey.isFinishing());
        }
    }

    @Test
    public void openedNotificationWithAFeedIdOpensTheMainScreenAndThatContent() {
        Host.launch(launcher(true, null));
        Host.follow(15000);
        // A notification whose address holds a feedId starts MainActivity; launching that intent
        // then starts the detail for that id.
        OneSignal.handleNotificationOpen("fb000000000000000://open?feedId=c25");
        Intent main = Host.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), target(main));
        Host.launch(main);
        Intent detail = Host.nextStarted(5000);
        assertEquals(DetailPageActivity.class.getName(), target(detail));
        assertEquals("c25", detail.getStringExtra("contentId"));
    }

    @Test
    @Config(qualifiers = "w360dp-xxhdpi")
    public void openedNotificationWithAWebAddressOpensItScaledElseOnlyTheMainScreen() {
        // The qualifier gives a 360 dp wide screen at xxhdpi, three pixels per dp, so 1080 px;
        // 1080 / 1280 is 84.375, reported as 84.
        String page = "http://static.example/anket/1";
        OneSignal.handleNotificationOpen(page);
        Host.launch(Host.nextStarted(1000));
        WebviewActivities web = Host.follow(5000);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview_act)).getLastLoadedUrl());
        // 1080 px wide: 1080 / 1280 of the page
        assertEquals(84, WebviewActivities.getScale());

        // A null address opens only the main screen, and a market address opens nothing.
        OneSignal.handleNotificationOpen(null);
        Intent main = Host.nextStarted(1000);
        assertEquals(MainActivity.class.getName(), target(main));
        Host.launch(main);
        OneSignal.handleNotificationOpen("market://details?id=x");
        assertNull(Host.nextStarted(500));
    }

    @Test
    public void deepLinkOpensThatContentWithNoInterstitialWhileItIsOpen() {
        // Extra query parameters after the feed id must not stop the content id from being found.
        Host.launch(launcher(true, LINK + "&utm_source=tv"));
        Host.follow(15000);
        Intent detail = Host.nextStarted(5000);
        assertEquals("c26", detail.getStringExtra("contentId"));
        ActivityController<DetailPageActivity> visit = Robolectric.buildActivity(DetailPageActivity.class, detail).setup();
        // While the opened content is on screen, no interstitial has been requested.
        assertEquals(0, interstitialRequests());
        visit.pause().stop().destroy();
        // Destroying the detail clears MainActivity.fromDeepLink.
        assertFalse(MainActivity.fromDeepLink);
    }

    @Test
    public void deepLinkWithoutAnIdIsOnlyLogged() {
        // A deep link without a feedId starts no detail, leaves fromDeepLink unset and writes a
        // Crashlytics log entry.
        Host.launch(new Intent(app, MainActivity.class).setData(Uri.parse("fb000000000000000://open")));
        assertNull(Host.nextStarted(500));
        assertFalse(MainActivity.fromDeepLink);
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void noAdIsServedSoBannersStayHiddenTheTopSlotCollapsesAndEachResumeAsksAgain() {
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        RecyclerView feed = AppStartTest.firstTabFeed(main);
        // Waits until the top slot's ad view has height 0, the collapse used when no ad arrives.
        assertTrue(Host.runUntil(() -> {
            RecyclerView.ViewHolder top = feed.findViewHolderForAdapterPosition(0);
            return top != null && top.itemView.findViewById(R.id.publisherAdView).getLayoutParams().height == 0;
        }, 15000));
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.main_linearLayout).getParent();
        // The frame's second child, the bottom banner, stays GONE, and the pager keeps no bottom
        // margin for it.
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.viewpager).getLayoutParams()).bottomMargin);

        main.findViewById(R.id.nav_drawer_my_favourites_layout).performClick();
        ActivityController<FavoritesActivity> favorites =
                Robolectric.buildActivity(FavoritesActivity.class, Host.nextStarted(5000)).setup();
        // The condition never holds, so this call only waits out its 300 ms limit before the pause
        // and resume.
        Host.runUntil(() -> false, 300);
        // setup() already ended in a resume and this adds another; the expected total of 2 covers
        // every loadAd line of this test.
        favorites.pause().resume();
        assertEquals(2, interstitialRequests());
    }

    @Test
    public void anInterstitialKeptFromAnEarlierLoadIsShownOnTheNextResume() {
        // An ad already waiting in the app's interstitial stack is shown on the next resume, and
        // no new one is loaded.
        EkrandaApp.pushToInterstitialStack(new PublisherInterstitialAd(app));
        Robolectric.buildActivity(FavoritesActivity.class).setup();
        assertEquals(0, interstitialRequests());
        assertEquals(1, ShadowLog.getLogsForTag("PublisherInterstitial").stream().filter(l -> l.msg.startsWith("show")).count());
    }
}
