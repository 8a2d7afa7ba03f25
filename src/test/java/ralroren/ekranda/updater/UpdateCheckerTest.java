/*
 * Robolectric tests of the update check started from the main screen. Each test sets the installed
 * versionName through the package manager shadow, then either launches MainActivity and waits for
 * its AlertDialog or calls UpdateChecker.check directly with this test as the
 * UpdateDialogListener. Version 0.9 gets the optional dialog, 0.7.9 the forced one, and 1.0 and
 * 1.x none. The callback stores in gotNone whether a null dialog arrived.
 */
package ralroren.ekranda.updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.start.Host;

/** The update check from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest implements UpdateDialogListener {

    Application app;
    /**
     * Null until the listener is called, then true when no dialog was created.
     */
    Boolean gotNone;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void installed(String version) {
        // Changes the package info the app reads back, so it must run before the launch or the
        // check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    private AlertDialog mainScreenAt(String version) {
        installed(version);
        Host.launch(new Intent(app, MainActivity.class));
        // The dialog appears only after the check has answered, hence the wait of up to 10
        // seconds.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Yeni sürüm", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Ekranda'nın yeni sürümü hazır. Şimdi güncellemek ister misiniz?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void olderVersionGetsTheOptionalDialogWhoseEvetOpensTheStore() {
        AlertDialog dialog = mainScreenAt("0.9");
        assertEquals("Hayır", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Evet", update.getText().toString());
        update.performClick();
        // "Evet" opens the store app's market URI.
        assertEquals("market://details?id=ralroren.ekranda", Host.nextStarted(1000).getDataString());
    }

    @Test
    public void forcedUpdateOffersOnlyGuncelleCannotBeCancelledAndFallsBackToTheWebStore() {
        AlertDialog dialog = mainScreenAt("0.7.9");
        // The forced dialog has no negative button and stays open on back.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        String web = "https://play.google.com/store/apps/details?id=ralroren.ekranda";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // The browser resolves only the web URL, and with checkActivities(true) starting an
        // unresolved intent fails, so the market URI fails and the web store URL is opened
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Güncelle", update.getText().toString());
        update.performClick();
        assertEquals(web, Host.nextStarted(1000).getDataString());
    }

    @Test
    public void currentVersionOrAFailedCheckGivesNoDialog() {
        // the server refuses (400) a version that is not a dotted number
        for (String version : new String[] {"1.0", "1.x"}) {
            installed(version);
            // Reset before each version so the wait below sees only this version's answer.
            gotNone = null;
            UpdateChecker.check(app, 0, this);
            assertTrue(version, Host.runUntil(() -> gotNone != null, 10000));
            assertTrue(version, gotNone);
        }
    }

    @Override
    public void onUpdateDialogCreated(AlertDialog dialog) {
        // A null dialog means no update was offered, whether the version is current or the check
        // failed.
        gotNone = dialog == null;
    }

    @Override
    public void onUpdateDialogDismissed(boolean isForceUpdate) {}
}
