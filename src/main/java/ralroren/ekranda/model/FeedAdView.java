package ralroren.ekranda.model;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Lets a PublisherAdView be used wherever a MainFeedItem is expected, such as in a feed list.
 */
public class FeedAdView extends MainFeedItem {

    PublisherAdView adView;

    public FeedAdView(PublisherAdView adView) {
        super();
        this.adView = adView;
    }

    public PublisherAdView getAdView() {
        return adView;
    }

    public void setAdView(PublisherAdView adView) {
        this.adView = adView;
    }
}
