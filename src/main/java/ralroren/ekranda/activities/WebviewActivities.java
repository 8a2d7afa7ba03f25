/*
 * Shows a web page in a WebView: the URL comes from the "url" extra, JavaScript is enabled, and
 * the initial scale from getScale fits a page 1280 pixels wide to the display width.
 */
package ralroren.ekranda.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ralroren.ekranda.R;
import ralroren.ekranda.core.EkrandaApp;

public class WebviewActivities extends BaseActivity {


    private String webViewUrl;
    private WebView mWebView;

    // Initial zoom that fits a 1280px wide page to the screen width
    public static int getScale() {
        Display display = ((WindowManager) EkrandaApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // For example, a 720-pixel-wide display gives 720 / 1280 = 0.5625, times 100 is 56.25, and
        // intValue truncates it to 56 percent.
        Double val = (width / (double) 1280);
        val = val * 100d;
        return val.intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_act);

        mWebView = (WebView) findViewById(R.id.webview_act);


        webViewUrl = getIntent().getStringExtra("url");
        // With a WebViewClient set, links open inside this view instead of being handed to another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(webViewUrl);

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setPadding(0, 0, 0, 0);
        mWebView.setInitialScale(getScale());


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so the options menu stays empty.
        return true;
    }

}
