/*
 * Shows a web page in a WebView, reading a title and URL from the incoming intent or saved state
 * and saving both again so a recreated activity reloads the same page. The title "FullPageSurvey"
 * selects a full-screen layout with a close button instead of the toolbar, turned to landscape for
 * YouTube URLs. Any other title goes into the action bar. onCreate sets up the views, then posts
 * screen tracking and openWebPage to the UI thread. There the WebView clients report load and
 * certificate errors, drive a progress bar and finish the activity when the page closes its
 * window.
 */
package ralroren.ekranda.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.R;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.utils.Helper;
import ralroren.ekranda.widgets.ProgressBarHandler;

public class BrowserActivity extends AppCompatActivity {
    /**
     * This default is overwritten in onCreate by the extra or saved value, or by an empty string
     * when that is null.
     */
    String screenTitle = "Sepet";
    String pageUrl;
    public WebView ekrandaWeb;
    ProgressBarHandler progressBarHandler;
    Toolbar toolbar;
    ImageButton surveyCloseButton;
    AlertDialog.Builder alertBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same keys are written in onSaveInstanceState, so a recreated activity gets back the
        // values it had.
        screenTitle = (String) Helper.getExtraObjectFromIncomingIntent(savedInstanceState, getIntent(), "screenTitle");
        pageUrl = (String) Helper.getExtraObjectFromIncomingIntent(savedInstanceState, getIntent(), "pageUrl");

        // Portrait is the default; the survey branch below may switch to landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        alertBuilder = new AlertDialog.Builder(this);

        // Nulls become empty strings so the equalsIgnoreCase and contains calls below cannot
        // throw.
        if(screenTitle == null)
            screenTitle = "";
        if(pageUrl == null)
            pageUrl = "";
        if(screenTitle.equalsIgnoreCase("FullPageSurvey")) {
            // requestWindowFeature has to run before setContentView, which is why the survey check
            // comes before the layout is set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A survey URL containing "youtube" turns to landscape; any other survey URL stays
            // portrait.
            if(pageUrl.contains("youtube"))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_browser);

        ekrandaWeb = (WebView) findViewById(R.id.webView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        surveyCloseButton = (ImageButton) findViewById(R.id.surveyCloseButton);
        if(screenTitle.equalsIgnoreCase("FullPageSurvey")){
            toolbar.setVisibility(View.GONE);
            surveyCloseButton.setVisibility(View.VISIBLE);
            surveyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else{
            // Only this path installs the toolbar as the action bar, so getSupportActionBar is
            // non-null here; the home arrow is handled in onOptionsItemSelected.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_back);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(screenTitle);
        }
        // Created before openWebPage runs, because the progress callback reads it.
        progressBarHandler = new ProgressBarHandler(this);

        // WebView settings, the key listener, tracking and the load run on every create. A
        // recreated activity loads pageUrl again, which onSaveInstanceState keeps.
        ekrandaWeb.getSettings().setLoadWithOverviewMode(true);
        ekrandaWeb.getSettings().setUseWideViewPort(true);

        ekrandaWeb.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first steps through the WebView history, one page per press (on key
                // down). Returning false at the start of the history lets the activity handle
                // back in the normal way.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (ekrandaWeb.canGoBack()) {
                        ekrandaWeb.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        // The new thread only posts back to the UI thread, so tracking and the page load run later
        // on the main thread, where WebView calls must happen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tracker t = ((EkrandaApp) getApplication()).getTracker(
                                EkrandaApp.TrackerName.APP_TRACKER);
                        // The screen name is the raw title, so every survey reports as
                        // "FullPageSurvey" and a missing title as an empty string.
                        t.setScreenName(screenTitle);
                        t.send(new HitBuilders.ScreenViewBuilder().build());

                        openWebPage(pageUrl);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the keys onCreate reads back when the activity is recreated.
        outState.putSerializable("screenTitle", screenTitle);
        outState.putSerializable("pageUrl", pageUrl);
    }

    public void openWebPage(String url) {
        // JavaScript and both clients are set on every call, replacing any set by an earlier call.
        ekrandaWeb.getSettings().setJavaScriptEnabled(true);
        ekrandaWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                // Raised for each failed load, with the WebView's description added to a fixed
                // message.
                Toast.makeText(BrowserActivity.this, "Sayfa açılırken bir sorun oluştu! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Cancel the load and tell the user about the certificate error
                handler.cancel();
                view.stopLoading();
                // Stays empty for primary errors not listed below, so the dialog then shows only
                // its title and button.
                String message = "";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message += "SSL sertifikası şu an geçerli değil.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message += "Sitenin güvenlik sertifikasının süresi doldu. Eğer siteye güveniyorsanız tarih ve saat ayarlarınızı kontrol ediniz.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message += "Sertifika ve sunucu isimleri uyuşmuyor.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message += "SSL Sertifika sağlayıcısı güvenli değil.";
                        break;
                }
                // alertBuilder is shared, so each SSL error overwrites the title, message and
                // button of the one before.
                alertBuilder.setTitle("SSL Sertifika Hatası");
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Showing fails when the activity is no longer running; the error is logged rather
                // than left to crash the app.
                try {
                    alertBuilder.create().show();
                } catch (Exception e) {
                    Log.e("OnReciveSSLDialogError:", "Activity is not running and dialog cannot be shown!");
                }
            }
        });

        ekrandaWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 25 the bar is shown and from 25 up it is hidden; the visibility checks
                // stop repeated show or hide calls. For example, 10 shows the bar, 60 hides it,
                // and a later 5 from a new load shows it again.
                if(!progressBarHandler.isProgressVisible() && newProgress < 25){
                    progressBarHandler.show();
                }

                if(progressBarHandler.isProgressVisible() && newProgress >= 25){
                    progressBarHandler.hide();
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }
        });
        ekrandaWeb.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The up arrow finishes the activity rather than going to a parent; the call still falls
        // through to super.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
