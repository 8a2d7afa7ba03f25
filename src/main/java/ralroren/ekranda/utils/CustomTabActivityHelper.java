/*
 * Opens links in a Custom Tab and manages the binding to the Custom Tabs service. The static
 * openCustomTab logs an analytics event and launches the tab, or hands the URI to a fallback when
 * no browser package is found. On the instance side, bindCustomTabsService comes first; the
 * connection then reports to onServiceConnected, which stores and warms up the client, after which
 * getSession and mayLaunchUrl can work. unbindCustomTabsService clears that state, and the
 * optional ConnectionCallback hears of connects and disconnects.
 */
package ralroren.ekranda.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.listeners.ServiceConnection;
import ralroren.ekranda.listeners.ServiceConnectionCallback;

import java.util.List;

public class CustomTabActivityHelper implements ServiceConnectionCallback {
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private ConnectionCallback mConnectionCallback;
    /**
     * Holds the result of the last bind so unbind calls unbindService only after a successful
     * bind.
     */
    private boolean isServiceBind;
    public static void openCustomTab(
            Activity activity, CustomTabsIntent customTabsIntent, String uri,
            CustomTabFallback fallback,String category,boolean fullScreen) {

        Uri parseUri;
        // A URI that fails to parse is replaced by a fixed default address.
        try
        {
            parseUri = Uri.parse(uri);
        }
        catch (Exception e)
        {
            parseUri = Uri.parse("https://www.kanald.com.tr");
        }

        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        // Without a package to launch in, the tab is skipped; the fallback, if given, receives the
        // parsed URI and the category.
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, parseUri,category);
            }
        } else {

            EkrandaApp application = (EkrandaApp) activity.getApplicationContext();
            Tracker mTracker = application.getTracker(EkrandaApp.TrackerName.APP_TRACKER);
            // Analytics event with the caller's category, action "android" and the final URI as
            // label.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction("android")
                    .setLabel(parseUri.toString())
                    .build());

            // Pinning the intent to the chosen package makes that browser open the tab.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, parseUri);
        }
    }

    public interface CustomTabFallback {
        /**
         * This method will be called if a Custom Tab can not be launched.
         *
         * @param activity The calling context.
         * @param uri      The Uri that should be loaded via this fallback.
         */
        void openUri(Activity activity, Uri uri,String category);
    }

    /**
     * Unbinds the Activity from the Custom Tabs Service.
     *
     * @param activity the activity that is connected to the service.
     */
    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        if(isServiceBind) {
            // Failures from unbindService are ignored so the state below is always cleared.
            try {
            activity.unbindService(mConnection);
            } catch (Exception ex) {
        }
        }
        isServiceBind = false;
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }


    public CustomTabsSession getSession() {
        // The session is created lazily once per client and dropped whenever there is no client.
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }


    public interface ConnectionCallback {

        void onCustomTabsConnected();


        void onCustomTabsDisconnected();
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.mConnectionCallback = connectionCallback;
    }

    public boolean bindCustomTabsService(Activity activity) {
        // An existing client means the service is already connected, so a second bind is refused
        // with false.
        if (mClient != null) return false;

        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) return false;
        mConnection = new ServiceConnection(this);
        // This helper is passed as the connection's callback; true here only means binding
        // started, and the client arrives later in onServiceConnected.
        isServiceBind = CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
        return isServiceBind;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) return false;

        CustomTabsSession session = getSession();
        if (session == null) return false;

        return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }


    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
        // Asks the connected browser to warm up before any tab is launched.
        mClient.warmup(0L);
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsConnected();
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
        mCustomTabsSession = null;
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsDisconnected();

    }
}
