/*
 * Exercises DetailPageActivity and the screens it leads to: loading a content, product row actions
 * (favourite, share, info, buy, video, image, cart), the related and comments tabs, the favourites
 * list and the related product dialog. Tests open a detail either through open() with extras given
 * directly, or from a feed card after a full start; ready() then waits for the product list, the
 * store products and the lower tab fragment. row() forces a layout so rows can be read by index.
 * setUp resets MainActivity's static lists because favourites, liked contents and store products
 * live there and are shared by every activity.
 */
package ralroren.ekranda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import cn.pedant.SweetAlert.SweetAlertDialog;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ralroren.ekranda.activities.*;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.dialogs.RelatedProductDetailDialog;
import ralroren.ekranda.fragments.UserCommentsFragmentDisqus;
import ralroren.ekranda.model.ThirdPartyProduct;
import ralroren.ekranda.start.Host;
import ralroren.ekranda.utils.Helper;
import uk.co.senab.photoview.PhotoView;

/** Content detail, product rows, favourites and the related product dialog. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("userAgree", true).commit();
        // MainActivity's static favourites and liked contents outlive any one activity; fresh
        // collections keep one test's taps out of the next.
        MainActivity.favorites = new ArrayList<>();
        MainActivity.likedContents = new HashSet<>();
        // Nulling the store products makes ready() wait until the detail page has fetched them
        // again.
        MainActivity.lidyanaProducts = null;
    }

    private DetailPageActivity open(String id) {
        // Extras mimic what a feed card sends: the content id to load, the like count to show and
        // the card's position.
        return ready(Host.launch(new Intent(app, DetailPageActivity.class).putExtra("contentId", id).putExtra("likeCount", "7").putExtra("position", 3)));
    }

    private DetailPageActivity ready(DetailPageActivity d) {
        RecyclerView list = d.findViewById(R.id.layout_listview);
        // All three conditions must hold together: the adapter is set, the store products are back
        // in MainActivity, and a fragment sits in the lower tab frame; the test fails if that
        // takes longer than 10000 ms.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && MainActivity.lidyanaProducts != null
                && d.getSupportFragmentManager().findFragmentById(R.id.frameLayoutFragment) != null, 10000));
        return d;
    }

    private static View row(Activity a, int id, int i) {
        RecyclerView list = a.findViewById(id);
        // RecyclerView creates child views during layout, so the list is measured at an exact 1080
        // px width and up to 8000 px height, then laid out; the tall bound lets every row of a
        // short list become a child, so child i is adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(i);
    }

    private static View row(Activity a, int i) {
        return row(a, R.id.layout_listview, i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent started(String activity) {
        // Waits up to 3000 ms for the next started intent; the short class name is relative to the
        // package, hence the leading dot in callers.
        Intent i = Host.nextStarted(3000);
        assertEquals(activity, i.getComponent().getShortClassName());
        return i;
    }

    private static SweetAlertDialog alert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private MainActivity startApp() {
        // Clears the in-memory favourites so that what MainActivity.favorites holds after start-up
        // is whatever start-up loads, not this test's list.
        MainActivity.favorites = null;
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Host.follow(15000);
    }

    @Test
    public void detailFromFeedCard() {
        RecyclerView feed = AppStartTest.firstTabFeed(startApp());
        assertTrue(Host.runUntil(() -> feed.getChildCount() > 1, 15000));
        // Child 1 is the first product card, since position 0 is an ad slot; this is also why the
        // result intent later reports position 1.
        View card = feed.getChildAt(1);
        card.findViewById(R.id.mainLayout).performClick();
        DetailPageActivity d = ready(Host.follow(5000));
        View root = d.getWindow().getDecorView();
        assertEquals("Sabah Kahvesi 36. Bölüm", text(root, R.id.categoryName));
        assertEquals(2, ((ViewPager) d.findViewById(R.id.mainImagePager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.indicator)).getChildCount());
        // The card's like count is read before the detail opens so it can be compared with the
        // detail's starting value and with the value after liking.
        int likes = Integer.parseInt(text(card, R.id.likeText));
        assertEquals(likes, Integer.parseInt(text(root, R.id.likeText)));
        // Tapped twice, yet the count rises by only one and the content stays in likedContents:
        // the second tap does not undo the like.
        d.findViewById(R.id.likeLayout).performClick();
        d.findViewById(R.id.likeLayout).performClick();
        assertEquals(likes + 1, Integer.parseInt(text(root, R.id.likeText)));
        assertTrue(MainActivity.likedContents.contains("c26"));
        assertEquals(4, ((RecyclerView) d.findViewById(R.id.layout_listview)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.related_products_recycler_view)).getAdapter().getItemCount());

        ((TabLayout) d.findViewById(R.id.relatedAndCommentsTab)).getTabAt(1).select();
        // Selecting the second tab replaces the fragment in frameLayoutFragment with the comments
        // fragment, whose page is loaded with the content id as its query.
        assertTrue(Host.runUntil(() -> d.getSupportFragmentManager().findFragmentById(R.id.frameLayoutFragment) instanceof UserCommentsFragmentDisqus, 3000));
        WebView comments = d.findViewById(R.id.disqus_webView);
        assertTrue(shadowOf(comments).getLastLoadedUrl().endsWith("/comments/disqus.html?id=c26"));

        // Going back sets result code 111 and reports the net like change, 1 after the two taps,
        // and the card's position, 1.
        d.onBackPressed();
        assertEquals(111, shadowOf(d).getResultCode());
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("likeChange", 0));
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void failedDetailShowsErrorLayoutWhoseTapRetries() throws Exception {
        DetailPageActivity d = Host.launch(new Intent(app, DetailPageActivity.class).putExtra("contentId", "c404"));
        ViewGroup container = d.findViewById(R.id.recyclerViewContainer);
        assertTrue(Host.runUntil(() -> container.findViewById(R.id.errorLayoutId) != null, 5000));
        // The failing id is held in the private field currentContentId, which the retry reads;
        // switching it by reflection to c26 makes the tap on the container reload a content that
        // loads.
        Field id = DetailPageActivity.class.getDeclaredField("currentContentId");
        id.setAccessible(true);
        id.set(d, "c26");
        container.performClick();
        ready(d);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_listview).getVisibility());
        // On this retry path the list becomes visible while the like control stays GONE.
        assertEquals(View.GONE, d.findViewById(R.id.likeLayout).getVisibility());
        assertNull(container.findViewById(R.id.errorLayoutId));
    }

    @Test
    public void currencySymbols() {
        // The default locale is saved so the test can check that formatting prices leaves it
        // unchanged.
        java.util.Locale locale = java.util.Locale.getDefault();
        DetailPageActivity d = open("c26");
        // Each row shows its price with two decimals and its own currency symbol after a space;
        // row 2 is in euros, the others in lira.
        String[] prices = {"199.90 ₺", "149.90 ₺", "89.00 €", "259.90 ₺"};
        for (int i = 0; i < 4; i++)
            assertEquals(prices[i], text(row(d, i), R.id.productPriceTextView));
        assertEquals(locale, java.util.Locale.getDefault());
        // Favouriting row 1 must carry its lira symbol over into the favourites screen.
        row(d, 1).findViewById(R.id.productFavButton).performClick();
        FavoritesActivity f = Host.launch(new Intent(app, FavoritesActivity.class));
        assertEquals("149.90 ₺", text(row(f, R.id.content, 0), R.id.productPriceTextView));
    }

    @Test
    public void oneSymbolPerProductWhateverItsPropertiesAndTheFirstFavouritesCurrency() {
        // c28: Beden, Currency EUR, Renk; a currency with none selected; EUR
        DetailPageActivity d = open("c28");
        String[] prices = {"79.00 €", "99.90 ₺", "89.00 €"};
        for (int i = 0; i < 3; i++)
            assertEquals(prices[i], text(row(d, i), R.id.productPriceTextView));
        // The favourites screen must show the first favourite with the same euro symbol as its
        // detail row.
        row(d, 0).findViewById(R.id.productFavButton).performClick();
        FavoritesActivity f = Host.launch(new Intent(app, FavoritesActivity.class));
        assertEquals("79.00 €", text(row(f, R.id.content, 0), R.id.productPriceTextView));
    }

    @Test
    public void unknownCurrencyShowsTheErrorLayout() {
        // c29 carries a currency with no symbol, and the page falls back to the error layout
        // instead of showing rows.
        DetailPageActivity d = Host.launch(new Intent(app, DetailPageActivity.class).putExtra("contentId", "c29"));
        ViewGroup container = d.findViewById(R.id.recyclerViewContainer);
        assertTrue(Host.runUntil(() -> container.findViewById(R.id.errorLayoutId) != null, 5000));
    }

    @Test
    public void recreatedDetailLoadsTheSameContent() {
        // recreate() destroys and rebuilds the activity after setup, so the content id must be
        // taken again from the intent or saved state for the title to match.
        DetailPageActivity d = ready(Robolectric.buildActivity(DetailPageActivity.class, new Intent(app, DetailPageActivity.class)
                .putExtra("contentId", "c25").putExtra("likeCount", "7")).setup().recreate().get());
        assertEquals("Haftanın Anketi", text(d.getWindow().getDecorView(), R.id.categoryName));
    }

    @Test
    public void favouriteWithoutACurrencyPropertyShowsLira() {
        // Writes one favourite straight into the preference key favourites are kept under; its
        // only property names no currency.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favorites_ekranda",
                "[{\"id\":\"r9\",\"TradeMark\":\"Koton\",\"Price\":\"59.90\",\"Properties\":[{\"IxName\":\"Renk\"}]}]").commit();
        // fillLocalData is called so the stored JSON is read into memory before FavoritesActivity
        // starts.
        Helper.fillLocalData(app);
        FavoritesActivity f = Host.launch(new Intent(app, FavoritesActivity.class));
        assertEquals("59.90 ₺", text(row(f, R.id.content, 0), R.id.productPriceTextView));
    }

    @Test
    public void productRowActions() {
        DetailPageActivity d = open("c26");
        View r1 = row(d, 0);
        r1.findViewById(R.id.productFavButton).performClick();
        // The toast uses a custom view, so its text is read from R.id.text inside it.
        assertEquals("Ürün favorilerinize eklendi.", text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertEquals("r1", MainActivity.favorites.get(0).getId());

        r1.findViewById(R.id.productShareButton).performClick();
        // Sharing goes through a chooser; the actual share intent is wrapped as EXTRA_INTENT, and
        // its text names the product.
        Intent share = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Lidyana - Çiçekli Elbise"));

        r1.findViewById(R.id.productInfoButton).performClick();
        // Each product row is a ViewFlipper: child 0 is the product face, child 1 the info text,
        // and closeButton flips back to 0.
        assertEquals(1, ((ViewFlipper) r1).getDisplayedChild());
        assertTrue(text(r1, R.id.txtInfo).startsWith("%100 viskon çiçek desenli elbise."));
        r1.findViewById(R.id.closeButton).performClick();
        assertEquals(0, ((ViewFlipper) r1).getDisplayedChild());

        // Row 1's buy button opens the in-app browser, titled for purchase, at the product's store
        // page.
        row(d, 1).findViewById(R.id.button_go).performClick();
        Intent go = started(".activities.BrowserActivity");
        assertEquals("Satın Al", go.getStringExtra("screenTitle"));
        assertEquals("http://static.example/store/mavi-kot", go.getStringExtra("pageUrl"));

        row(d, 3).findViewById(R.id.productVideoButton).performClick();
        // Row 3's video button starts an external video player by class name, unlike the web video
        // link in storePriceFallbackAndYoutubeVideo.
        assertEquals("com.fentavik.carbon.videoplayer.CarbonVideoActivity", Host.nextStarted(1000).getComponent().getClassName());

        r1.findViewById(R.id.product_image).performClick();
        // The image tap's intent is used to build FullScreenImages, recreated once, so the pager
        // must rebuild both images from the intent.
        FullScreenImages images = Robolectric.buildActivity(FullScreenImages.class, Host.nextStarted(1000)).setup().recreate().get();
        ViewPager pager = images.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        assertTrue(photo.canZoom());
        View bar = images.findViewById(R.id.dialogCloseLinearLayout);
        // A single tap on the photo hides the close bar, and a second tap shows it again.
        tap(photo, 10, 10);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tap(photo, 10, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    private static void tap(View v, float x, float y) {
        // Both events share one down time, and the up follows 50 ms later at the same point: a
        // plain short tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles the main looper for one second of virtual time, so tap handling posted with a
        // delay has run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static int stock(String id) throws Exception {
        // Reads the stock the store reports at this moment with a synchronous call, matching the
        // id against each product and then each of its sizes, so both plain products and size
        // variants can be checked; an unknown id fails with that id.
        for (ThirdPartyProduct p : EkrandaApp.getLidyanaClient().getLidyanaProducts().execute().body()) {
            if (p.getID().equals(id)) return Integer.parseInt(p.getSTOCK());
            for (ThirdPartyProduct.SIZES s : p.getSIZES())
                if (s.getPRODUCT_ID().equals(id)) return Integer.parseInt(s.getSTOCK());
        }
        throw new AssertionError(id);
    }

    @Test
    public void cartChecksSizesAndStock() throws Exception {
        DetailPageActivity d = open("c26");
        View r1 = row(d, 0);
        TextView price = r1.findViewById(R.id.productPriceTextView);
        // Row 0 has a special price, so the normal price is struck through and the special one
        // shown beside it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("149.90 ₺", text(r1, R.id.specialProductPriceTextView));
        Spinner sizes = r1.findViewById(R.id.size_spinner);
        View cart = r1.findViewById(R.id.productAddToChartButton);
        // With no size chosen the cart asks for an option; size index 2 is out of stock and is
        // refused as well.
        cart.performClick();
        assertEquals("Lütfen seçenek belirtiniz", alert().getContentText());
        sizes.setSelection(2);
        cart.performClick();
        assertEquals("Seçilen ürün için stok tükenmiştir...", alert().getContentText());

        // Size index 1 is variant 100136; a successful add must lower its stock by exactly one.
        int before = stock("100136");
        sizes.setSelection(1);
        cart.performClick();
        assertTrue(Host.runUntil(() -> alert().getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 5000));
        assertEquals(before - 1, stock("100136"));
        // Confirming the success alert opens the store's cart page in the in-app browser.
        alert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent cartPage = started(".activities.BrowserActivity");
        assertTrue(cartPage.getStringExtra("pageUrl").startsWith("https://m.lidyana.com/cart?gid="));

        before = stock("1003");
        // Row 3 is added without choosing a size and succeeds, lowering product 1003's stock by
        // one.
        row(d, 3).findViewById(R.id.productAddToChartButton).performClick();
        assertTrue(Host.runUntil(() -> alert().getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 5000));
        assertEquals(before - 1, stock("1003"));

        // the list recycles r1's holder for r2, which has no special price
        RecyclerView list = d.findViewById(R.id.layout_listview);
        // The price view captured from row 0 is the one rebound, so the check shows that binding a
        // product without a special price clears the strike-through flag.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(r1), 1);
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void cartAddThatTheStoreRefusesShowsTheErrorAndKeepsTheStock() throws Exception {
        View r3 = row(open("c25"), 0);
        ((Spinner) r3.findViewById(R.id.size_spinner)).setSelection(1);
        // another shopper takes the last S first
        EkrandaApp.getLidyanaClient().addToLidyanaCart("https://m.lidyana.com/cart?qadd=1002S&gid=other").execute();
        r3.findViewById(R.id.productAddToChartButton).performClick();
        // The store refuses this add, which shows a warning alert instead of success.
        assertTrue(Host.runUntil(() -> alert().getAlerType() == SweetAlertDialog.WARNING_TYPE, 5000));
        // The second size of product 1002 must still report a stock of 1 after the refused add.
        assertEquals("1", Helper.getThirdPartProductById("1002").getSIZES().get(1).getSTOCK());
    }

    @Test
    public void commentsReloadAfterALoginInTheirOwnPage() {
        WebView[] pages = new WebView[2];
        // Two detail pages are opened, each with its comments tab showing, so a login in one can
        // be checked against the other.
        for (int i = 0; i < 2; i++) {
            DetailPageActivity d = open(i == 0 ? "c26" : "c25");
            ((TabLayout) d.findViewById(R.id.relatedAndCommentsTab)).getTabAt(1).select();
            assertTrue(Host.runUntil(() -> d.findViewById(R.id.disqus_webView) != null, 3000));
            pages[i] = d.findViewById(R.id.disqus_webView);
        }
        // A finished login page in the first web view makes it reload its own comments for c26,
        // while the second page still shows c25.
        shadowOf(pages[0]).getWebViewClient().onPageFinished(pages[0], "https://disqus.com/next/login-success");
        assertTrue(shadowOf(pages[0]).getLastLoadedUrl().endsWith("?id=c26"));
        assertTrue(shadowOf(pages[1]).getLastLoadedUrl().endsWith("?id=c25"));
    }

    @Test
    public void favouritesFromDrawer() {
        MainActivity main = startApp();
        main.findViewById(R.id.nav_drawer_my_favourites_layout).performClick();
        FavoritesActivity f = Host.follow(1000);
        ViewGroup panel = f.findViewById(R.id.listPanel);
        // With no favourites, the panel's first child is the empty message.
        assertEquals("Henüz favori ürününüz yok.", ((TextView) panel.getChildAt(0)).getText().toString());

        DetailPageActivity d = open("c26");
        // Row 2 is favourited before row 1, and the favourites list keeps that order: the euro
        // product first, the row 1 product second.
        row(d, 2).findViewById(R.id.productFavButton).performClick();
        row(d, 1).findViewById(R.id.productFavButton).performClick();
        startApp().findViewById(R.id.nav_drawer_my_favourites_layout).performClick();
        f = Host.follow(1000);
        assertEquals("89.00 €", text(row(f, R.id.content, 0), R.id.productPriceTextView));
        assertEquals("Mavi", text(row(f, R.id.content, 1), R.id.productTitleTextView));
        // Each tap on the first row removes that favourite, so two taps empty the list and bring
        // back the empty message; the panel is looked up again because its content changes.
        row(f, R.id.content, 0).findViewById(R.id.productFavButton).performClick();
        assertEquals(1, MainActivity.favorites.size());
        row(f, R.id.content, 0).findViewById(R.id.productFavButton).performClick();
        panel = f.findViewById(R.id.listPanel);
        assertEquals("Henüz favori ürününüz yok.", ((TextView) panel.getChildAt(0)).getText().toString());
    }

    @Test
    public void favouritesKeptAcrossRestart() {
        DetailPageActivity d = open("c26");
        // Adds rows 0 and 3, then removes row 0, leaving only r6; startApp clears the in-memory
        // list, so r6 and its video address must come back from what was stored.
        row(d, 0).findViewById(R.id.productFavButton).performClick();
        row(d, 3).findViewById(R.id.productFavButton).performClick();
        row(d, 0).findViewById(R.id.productFavButton).performClick();
        assertEquals("Ürün favorilerinizden çıkarıldı.", text(ShadowToast.getLatestToast().getView(), R.id.text));
        startApp();
        assertEquals(1, MainActivity.favorites.size());
        assertEquals("r6", MainActivity.favorites.get(0).getId());
        assertEquals("http://static.example/videos/1.mp4", MainActivity.favorites.get(0).getVideoUrl());
    }

    @Test
    public void relatedProductDialog() {
        DetailPageActivity d = open("c25");
        RecyclerView related = d.findViewById(R.id.related_products_recycler_view);
        // The first related product's dialog shows its description; after closing it, the second
        // product has none and its details view is GONE.
        RelatedProductDetailDialog dialog = tapRelated(related, 0);
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.dialogRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relatedProductDetailsTextView).getVisibility());
        assertEquals("%100 viskon çiçek desenli elbise.", text(dialog.getWindow().getDecorView(), R.id.relatedProductDetailsTextView).trim());
        dialog.findViewById(R.id.dialogCloseButton).performClick();
        dialog = tapRelated(related, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.relatedProductDetailsTextView).getVisibility());
    }

    private static RelatedProductDetailDialog tapRelated(RecyclerView related, int i) {
        View child = related.getChildAt(i);
        // Taps the RecyclerView 5 px inside the child's top-left corner, so the list's own touch
        // handling picks the item; the newest dialog is the one the tap opened.
        tap(related, child.getLeft() + 5, child.getTop() + 5);
        return (RelatedProductDetailDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void storePriceFallbackAndYoutubeVideo() {
        DetailPageActivity d = open("c25");
        View r3 = row(d, 0);
        // c25's first row has no special price, so the plain price shows and the special view is
        // GONE.
        assertEquals("129.90 ₺", text(r3, R.id.productPriceTextView));
        assertEquals(View.GONE, r3.findViewById(R.id.specialProductPriceTextView).getVisibility());
        row(d, 1).findViewById(R.id.productVideoButton).performClick();
        // A video link to a web page opens in the in-app browser, not in the external player used
        // by row 3 of c26.
        Intent video = started(".activities.BrowserActivity");
        assertEquals("https://www.youtube.com/watch?v=ekranda01", video.getStringExtra("pageUrl"));
    }
}
