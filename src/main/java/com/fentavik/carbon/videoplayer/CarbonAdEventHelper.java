/*
 * Chooses how IMA ad events are handled for one ad. Ads whose ad system or any wrapper system is
 * GDFP get a helper that pulls WebView children of the ad container upward and posts an
 * AdTappedEvent carrying a click-through URL read by reflection. A null ad, a non-GDFP ad, or a
 * manager set to use the default IMA player gets a helper whose callbacks do nothing. create picks
 * the variant, and hasSameAd lets a holder check whether its helper still belongs to the current
 * ad.
 */
package com.fentavik.carbon.videoplayer;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.Ad;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

abstract class CarbonAdEventHelper {
    private static final String AD_SYSTEM_GDFP = "GDFP";

    private final Ad ad;

    static CarbonAdEventHelper create(Ad ad) {
        // The null check comes first so isDfpAd never dereferences a null ad.
        // CarbonVideoPlayerManager.init must already have run, because internal() returns the
        // instance that init sets.
        if (ad == null || CarbonVideoPlayerManager.internal().useDefaultImaPlayer() || !isDfpAd(ad)) {
            return new CarbonAdEventHelperDefault(ad);
        }
        return new CarbonAdEventHelperHacky(ad);
    }

    /**
     * if it's a DFP ad or an ad that has a DFP ad beneath (wrapped ad)
     */
    private static boolean isDfpAd(Ad ad) {
        // The match ignores case, so "gdfp" counts. A null wrapper array is skipped, and a null ad
        // system compares as false.
        boolean checkWrapperSystems = false;
        String[] adWrapperSystems = ad.getAdWrapperSystems();
        if (adWrapperSystems != null) {
            for (String adSystem : adWrapperSystems) {
                if (AD_SYSTEM_GDFP.equalsIgnoreCase(adSystem)) {
                    checkWrapperSystems = true;
                }
            }
        }

        boolean checkAdSystem = AD_SYSTEM_GDFP.equalsIgnoreCase(ad.getAdSystem());

        return checkWrapperSystems || checkAdSystem;
    }

    CarbonAdEventHelper(Ad ad) {
        this.ad = ad;
    }

    boolean hasSameAd(Ad ad) {
        // A helper built with a null ad never matches, not even a null argument.
        return this.ad != null && this.ad.equals(ad);
    }

    abstract void onAdStarted(Ad ad, ViewGroup container);

    abstract void onAdTapped(Ad ad);

    private static final class CarbonAdEventHelperDefault extends CarbonAdEventHelper {
        CarbonAdEventHelperDefault(Ad ad) {
            super(ad);
        }

        @Override
        void onAdStarted(Ad ad, ViewGroup container) {
        }

        @Override
        void onAdTapped(Ad ad) {
        }
    }

    private static final class CarbonAdEventHelperHacky extends CarbonAdEventHelper {
        CarbonAdEventHelperHacky(Ad ad) {
            super(ad);
        }

        @Override
        void onAdStarted(Ad ad, ViewGroup container) {
            adjustContainer(container);
        }

        @Override
        void onAdTapped(Ad ad) {
            EventBus.getDefault().post(new AdTappedEvent(getClickThroughUrl(ad)));
        }

        /**
         * Moves every WebView child of the container up by the configured top margin.
         */
        private void adjustContainer(ViewGroup container) {
            if (container == null) {
                return;
            }

            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof WebView) {
                    WebView webView = (WebView) container.getChildAt(i);
                    // The cast requires MarginLayoutParams and throws ClassCastException for any
                    // other params type.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                    // The margin is negative, so each WebView is shifted up by the dimension's
                    // pixel size.
                    layoutParams.topMargin = -container.getResources().getDimensionPixelSize(R.dimen.carbon_web_view_top_margin);
                    webView.setLayoutParams(layoutParams);
                }
            }
        }

        private String getClickThroughUrl(Ad ad) {
            // An empty string is returned when the ad is null or the field cannot be read.
            String clickThroughUrl = "";
            if (ad != null) {
                Field field = null;
                try {
                    // getDeclaredField searches only the ad's runtime class, not its superclasses,
                    // so a field declared higher up raises NoSuchFieldException.
                    field = ad.getClass().getDeclaredField("clickThroughUrl");
                    if (field != null) {
                        field.setAccessible(true);
                        clickThroughUrl = (String) field.get(ad);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return clickThroughUrl;
        }
    }
}
