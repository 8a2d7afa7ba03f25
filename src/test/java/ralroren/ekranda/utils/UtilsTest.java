/*
 * Robolectric tests that store favourites and liked contents through Helper into the default
 * SharedPreferences and read them back, either by launching MainActivity or through
 * Helper.fillLocalData. They also check the id padding, URI parsing, HMAC, intent extras, dp
 * conversion and error layout helpers. MainActivity's static favorites, likedContents and
 * androidId are the shared state: the storage tests set, write and clear them, then expect the app
 * code to refill them.
 */
package ralroren.ekranda.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.start.Host;

/** The utilities in Core, StringUtils and Helper. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mainScreenReadsStoredFavouritesAndLikesAndPadsTheAndroidId() {
        // Gson's lenient parsing accepts the unquoted names and single quotes. The MediaFiles path
        // is the value getVideoUrl must return later.
        MainActivity.favorites = new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                "{id:'r6',TradeMark:'Lidyana',MediaFiles:[{Path:'http://static.example/videos/1.mp4'}]}",
                ContentDetail.Relations.class)));
        MainActivity.likedContents = new HashSet<>(Arrays.asList("c26"));
        Helper.updateFavorites(app);
        Helper.writeAllLikedContent2SharedPrefs(app);
        // With the statics cleared, the values checked below can only come from what the launch
        // reads back from storage.
        MainActivity.favorites = null;
        MainActivity.likedContents = null;

        Host.launch(new Intent(app, MainActivity.class));
        assertEquals("http://static.example/videos/1.mp4", MainActivity.favorites.get(0).getVideoUrl());
        // isInFavourites gives the list index of a stored id (0 for r6) and -1 for an id not in
        // the list.
        assertEquals(0, Helper.isInFavourites("r6"));
        assertEquals(-1, Helper.isInFavourites("r1"));
        assertEquals(Collections.singleton("c26"), MainActivity.likedContents);
        // The expected id is 16 characters followed by 24 zeros, 40 in all. This is the same
        // padding fixAndroidIdLength gives "abc" below.
        assertEquals("0123456789abcdef000000000000000000000000", MainActivity.androidId);
    }

    @Test
    public void likedContentsReachTheDiskOnEveryWrite() throws IOException {
        for (String id : Arrays.asList("c1", "c2")) {
            Helper.fillLocalData(app);
            MainActivity.likedContents.add(id);
            Helper.writeAllLikedContent2SharedPrefs(app);
        }
        // Waits for SharedPreferences writes queued by apply(), so the file is read only after
        // they reach disk.
        QueuedWork.waitToFinish();
        File prefs = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("c2"));
    }

    @Test
    public void unreadableFavouritesGiveAnEmptyListAndLikesStayLoaded() {
        MainActivity.likedContents = new HashSet<>(Arrays.asList("c26"));
        Helper.writeAllLikedContent2SharedPrefs(app);
        // Replaces the stored favourites with text that is not JSON. commit writes it at once,
        // before fillLocalData reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("favorites_ekranda", "not json").commit();
        MainActivity.likedContents = null;
        Helper.fillLocalData(app);
        // An unparsable favourites value must yield an empty list, not null, and must not stop the
        // likes from loading.
        assertTrue(MainActivity.favorites.isEmpty());
        assertEquals(Collections.singleton("c26"), MainActivity.likedContents);
    }

    @Test
    public void coreAndStringUtils() throws Exception {
        String id40 = "0123456789012345678901234567890123456789";
        // Ids of 40 characters or more come back unchanged. Shorter ones are padded on the right
        // with '0' up to 40, so "abc" gets 37 zeros.
        assertEquals(id40, Core.fixAndroidIdLength(id40));
        assertEquals(id40 + "ab", Core.fixAndroidIdLength(id40 + "ab"));
        assertEquals("abc" + "0".repeat(37), Core.fixAndroidIdLength("abc"));
        assertEquals("static.example", Core.getURI("http://static.example/a").getHost());
        assertNull(Core.getURI("static.example/a"));
        // HMAC, not a plain SHA-1 (that would be L9ThxnotKPzthJ7hu3bnORuT6xI=)
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=\n", StringUtils.sha1("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void extraObjectComesFromTheIntentOrTheSavedState() {
        Intent intent = new Intent().putExtra("contentId", "c26");
        assertEquals("c26", Helper.getExtraObjectFromIncomingIntent(null, intent, "contentId"));
        assertNull(Helper.getExtraObjectFromIncomingIntent(null, new Intent(), "contentId"));
        Bundle saved = new Bundle();
        saved.putSerializable("contentId", "c27");
        // Saved state wins over the intent: the bundle's c27 is returned although the intent holds
        // c26.
        assertEquals("c27", Helper.getExtraObjectFromIncomingIntent(saved, intent, "contentId"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpRoundsToTheNearestPixel() {
        // hdpi is 1.5 pixels per dp, so 15 dp is 22.5 px, which rounds to 23.
        assertEquals(23, Helper.convert_Dp2Px(app.getResources(), 15));
    }

    @Test
    public void errorLayoutShowsTheTextForTheErrorAndIsRemoved() {
        LinearLayout container = new LinearLayout(app);
        // Timeouts and unknown hosts each get their own text; any other exception gets the generic
        // one.
        assertEquals(R.string.carbon_error_text_timeout, errorText(container, new SocketTimeoutException()));
        assertEquals(R.string.carbon_error_text_network, errorText(container, new UnknownHostException()));
        assertEquals(R.string.carbon_error_text_generic, errorText(container, new IOException()));
        // With a null context nothing is inflated and the container stays empty.
        Helper.inflateErrorLayout(null, container, new IOException());
        assertEquals(0, container.getChildCount());
    }

    /**
     * Inflates the error layout and checks that it is the only child, then reads its message and
     * removes it again. It returns the string resource whose text matches, or 0 when none does, so
     * the caller's assertion fails.
     */
    private int errorText(LinearLayout container, Throwable error) {
        Helper.inflateErrorLayout(app, container, error);
        assertEquals(1, container.getChildCount());
        String text = ((TextView) container.findViewById(R.id.msfl_error_message)).getText().toString();
        Helper.removeErrorLayout(container);
        assertEquals(0, container.getChildCount());
        for (int id : new int[] {R.string.carbon_error_text_timeout, R.string.carbon_error_text_network, R.string.carbon_error_text_generic})
            if (app.getString(id).equals(text)) return id;
        return 0;
    }
}
