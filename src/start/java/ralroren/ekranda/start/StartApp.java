/*
 * Starts the whole app under Robolectric. It resolves the launcher intent from the manifest,
 * follows the activity the launcher starts and gets past the intro when a first run shows it. It
 * then waits for the visible tab's feed to fill. The screen is rendered to a PNG and the tab
 * titles are printed before a feed that never loaded fails the run, so a failed run still leaves a
 * picture.
 */
package ralroren.ekranda.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.activities.WizardActivity;

/**
 * The README's start: launches the app's launcher activity as the manifest declares, lets the app
 * go on to its main screen, writes that screen to target/main-screen.png and prints what it shows.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON) // the app is created after Host.start() brings the stand-in servers up
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is expected to start the next screen itself; here it is only
        // logged.
        Activity screen = Host.launch(launcher);
        System.out.println("START " + app.getClass().getName() + " -> " + screen.getLocalClassName());
        screen = Host.follow(15000);
        if (screen instanceof WizardActivity) {
            // A first run shows the intro until the user agrees on its last page.
            System.out.println("START intro shown; agreeing on its last page");
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
            // An always-true condition with zero time idles the main looper once, so the page
            // change settles before the click.
            Host.runUntil(() -> true, 0);
            screen.findViewById(R.id.agreeButton).performClick();
            screen = Host.follow(15000);
        }
        MainActivity main = (MainActivity) screen;
        RecyclerView[] feed = new RecyclerView[1];
        // More than one row counts as a loaded feed; the array slot lets the lambda pass the list
        // out.
        boolean loaded = Host.runUntil(() -> (feed[0] = visibleFeed(main)) != null && feed[0].getChildCount() > 1, 15000);
        // An always-false condition just keeps the looper running for 1.5 seconds so images and
        // layout settle before the capture.
        Host.runUntil(() -> false, 1500);
        View root = main.getWindow().getDecorView();
        // The class runs in native graphics mode, so drawing really renders; the qualifiers give a
        // 720 by 1280 pixel display (360 by 640 dp at xhdpi's 2x).
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("START main screen written to " + out.getAbsolutePath());
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        System.out.println("START tabs: " + titles);
        if (!loaded) throw new AssertionError("the feed did not load");
        for (int i = 0; i < feed[0].getChildCount(); i++) {
            // Rows without a categoryName view are skipped.
            TextView title = feed[0].getChildAt(i).findViewById(R.id.categoryName);
            if (title != null) System.out.println("START card: " + title.getText());
        }
        System.out.println("START player config: " + app.getSharedPreferences("carbon_video_player", Context.MODE_PRIVATE).getAll());
    }

    /**
     * Returns the list in the first fragment that has its user-visible hint set and a created
     * view, i.e. the tab the pager shows, and null until such a fragment exists.
     */
    private static RecyclerView visibleFeed(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.content);
        }
        return null;
    }
}
