// Stand-in for Google Mobile Ads' PublisherAdRequest: an empty request made by its Builder.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    /** No ad server here: every request ends with this error (the SDK's "no fill"). */
    static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
