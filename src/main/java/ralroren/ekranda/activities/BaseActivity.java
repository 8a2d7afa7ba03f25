/*
 * Shows an interstitial ad each time an activity built on this class resumes, unless
 * MainActivity.fromDeepLink is set. If the EkrandaApp stack returns an ad, it is shown at once. If
 * it returns none, a new ad is requested. Once that ad loads it goes onto the stack, so it appears
 * on a later resume rather than this one.
 */
package ralroren.ekranda.activities;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import ralroren.ekranda.R;
import ralroren.ekranda.core.EkrandaApp;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if(MainActivity.fromDeepLink == false)
            loadInterstitialAd();
    }

    private void loadInterstitialAd(){
        PublisherInterstitialAd ad = EkrandaApp.getInterstitialAdFromStack();
        if(ad == null){
            requestInterstitialAd();
        } else{
            ad.show();
        }
    }

    private void requestInterstitialAd(){
        // The ad is final so the listener can push this same instance when it loads. The activity
        // is its context.
        final PublisherInterstitialAd interstitialAd =
                new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adunit_interstitial_320_480));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                // Keep the loaded ad for a later resume unless the stack is already full
                if(!EkrandaApp.isInterstitialStackFull())
                    EkrandaApp.pushToInterstitialStack(interstitialAd);
                super.onAdLoaded();
            }
        });
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }
}
