/*
 * Application subclass that, on creation, stores itself as a static instance, builds the two
 * network clients, starts the video player, push notification and crash reporting libraries, and
 * creates a one-slot cache for interstitial ads. Other code reaches the clients and the ad cache
 * through static methods, which return null or fail until onCreate has run. Opened push
 * notifications are routed to MainActivity with either a content id or a URL in the intent extras.
 * Analytics trackers are created lazily and kept per TrackerName.
 */
package ralroren.ekranda.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fentavik.carbon.videoplayer.CarbonVideoPlayerManager;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.network.EkrandaClient;
import ralroren.ekranda.network.LidyanaClient;
import ralroren.ekranda.network.ServiceGenerator;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Stack;

public class EkrandaApp extends Application {
private static LidyanaClient lidyanaClient;
private static EkrandaClient ekrandaClient;
    /**
     * Capacity of the interstitial cache; with 1, at most one preloaded ad is held at a time.
     */
    private static final int MAX_INTERSTITIAL_STACK_SIZE = 1;
private static Stack<PublisherInterstitialAd> interstitialAdStack;

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    private static final String TAG = "EkrandaApp";

    public static EkrandaApp mInstance;


    /**
     * Prefix that marks a notification launch URL as an in-app content link; whatever follows it
     * is taken as the content id.
     */
    private String ONE_SIGNAL_LAUNCHER_URL = "fb000000000000000://open?feedId=";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object to anything the later initialisation
        // triggers.
        mInstance = this;

        ekrandaClient = ServiceGenerator.createEkrandaService(EkrandaClient.class);
        lidyanaClient = ServiceGenerator.createLidyanaService(LidyanaClient.class);

        CarbonVideoPlayerManager.init(this, "/6499/example/interstitial");

        // The handler runs outside any activity, so each intent it builds needs
        // FLAG_ACTIVITY_NEW_TASK to start MainActivity from the application context.
        OneSignal.startInit(this).setNotificationOpenedHandler(
                new OneSignal.NotificationOpenedHandler() {
                    // This fires when a notification is opened by tapping on it.
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {

                        if(result.notification.payload.launchURL != null){
                            if(result.notification.payload.launchURL.contains(ONE_SIGNAL_LAUNCHER_URL)){
                                // Example: a launch URL made of the prefix followed by 123 yields
                                // contentId 123; replace strips every occurrence of the prefix.
                                String contentId = result.notification.payload.launchURL.replace(ONE_SIGNAL_LAUNCHER_URL,"");

                                Intent intent = new Intent( getApplicationContext(), MainActivity.class );
                                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("contentId", contentId);
                                intent.putExtra("url", "");
                                startActivity( intent );
                            }
                            else if(result.notification.payload.launchURL.contains("http")) {
                                Intent intent = new Intent( getApplicationContext(), MainActivity.class );
                                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("url", result.notification.payload.launchURL);
                                intent.putExtra("contentId", "");
                                startActivity( intent );
                            }


                        }
                        else{
                            // Without a launch URL the app is simply brought up with both extras
                            // empty.
                            Intent intent = new Intent( getApplicationContext(), MainActivity.class );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("contentId","");
                            intent.putExtra("url", "");
                            startActivity( intent );
                        }
                    }
                }
        ).init();

        // Only logs the ids; registrationId is logged just when it is present.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

            }
        });

        Fabric.with(this, new Crashlytics());

        interstitialAdStack = new Stack<>();
        // ensureCapacity only pre-sizes the backing array; the size limit itself is enforced by
        // isInterstitialStackFull.
        interstitialAdStack.ensureCapacity(MAX_INTERSTITIAL_STACK_SIZE);
    }

    public static EkrandaApp getInstance(){
        return mInstance;
    }

    /**
     * Drops the ad silently when the cache already holds MAX_INTERSTITIAL_STACK_SIZE ads.
     */
    public static void pushToInterstitialStack(PublisherInterstitialAd interstitialAd){
        if(!isInterstitialStackFull()){
            interstitialAdStack.push(interstitialAd);
        }
    }

    /**
     * Removes and returns the cached ad, so each ad is handed out once; returns null when none is
     * cached.
     */
    public static PublisherInterstitialAd getInterstitialAdFromStack(){
        if (interstitialAdStack.isEmpty()){
            return null;
        }

        return interstitialAdStack.pop();
    }

    public static boolean isInterstitialStackFull(){
        return interstitialAdStack.size() >= MAX_INTERSTITIAL_STACK_SIZE;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
    }

    public HashMap mTrackers = new HashMap();
    /**
     * Creates a tracker on the first request for each TrackerName and returns the cached one
     * afterwards; synchronized so two threads asking at once cannot both create it. APP_TRACKER is
     * built from PROPERTY_ID and GLOBAL_TRACKER from the app_tracker XML configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {

        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.app_tracker): analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, tracker);

        }
        return (Tracker) mTrackers.get(trackerId);
    }

    /**
     * Both client getters return the clients built in onCreate and give null before it has run.
     */
    public static EkrandaClient getEkrandaClient(){
        return ekrandaClient;
    }

    public static LidyanaClient getLidyanaClient(){
        return lidyanaClient;
    }

}
