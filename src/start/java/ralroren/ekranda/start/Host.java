package ralroren.ekranda.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric, as Android does it on a device: the
 * stand-in servers are up, the main looper runs, and each activity the app starts is created.
 */
public final class Host {

    private Host() {}

    /**
     * The stand-in servers, the device's part (an Android id and the chime's media info) and a
     * fresh process: the app's static state as a new process has it.
     */
    public static void start() {
        StubServer.start();
        MainActivity.channelContainers = null;
        MainActivity.menuItems = null;
        MainActivity.favorites = null;
        MainActivity.likedContents = null;
        MainActivity.lidyanaProducts = null;
        MainActivity.currentActiveTab = 0;
        MainActivity.fromDeepLink = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ralroren.ekranda/" + R.raw.success),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Runs the main looper until the condition holds; false when the deadline passes first. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity start the app asked for, or null when none comes within the time. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the app's next activity start; fails when there is none. */
    public static <T extends Activity> T follow(long millis) {
        Intent intent = nextStarted(millis);
        if (intent == null) throw new AssertionError("the app started no activity");
        return launch(intent);
    }
}
