/*
 * Opens a URI inside the app's BrowserActivity. The URI string and the page title travel as the
 * pageUrl and screenTitle extras.
 */
package ralroren.ekranda.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ralroren.ekranda.activities.BrowserActivity;
import ralroren.ekranda.utils.CustomTabActivityHelper;

/**
 * Opens the URL on a simple WebView.
 */
public class WebViewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri, String pageTitle) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("pageUrl", uri.toString());
        intent.putExtra("screenTitle", pageTitle);
        activity.startActivity(intent);
    }
}
