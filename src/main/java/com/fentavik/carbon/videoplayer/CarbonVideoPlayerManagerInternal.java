package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings. The advertising id and the remote config's choice are kept in
 * SharedPreferences, so they outlast the launch and every instance sees the same values.
 */
final class CarbonVideoPlayerManagerInternal {
    private static final String PREFS_NAME = "carbon_video_player";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_USE_DEFAULT_IMA_PLAYER = "use_default_ima_player";

    private final SharedPreferences preferences;
    private String interstitialAdUnitId;

    CarbonVideoPlayerManagerInternal(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    String getAdvertisingId() {
        return preferences.getString(KEY_ADVERTISING_ID, null);
    }

    void setAdvertisingId(String advertisingId) {
        preferences.edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    /**
     * True until a remote config says otherwise: the plain IMA player is the safe default, and the
     * DFP workaround (CarbonAdEventHelper's hacky helper) runs only when the config asks for it.
     */
    boolean useDefaultImaPlayer() {
        return preferences.getBoolean(KEY_USE_DEFAULT_IMA_PLAYER, true);
    }

    void setUseDefaultImaPlayer(boolean useDefaultImaPlayer) {
        preferences.edit().putBoolean(KEY_USE_DEFAULT_IMA_PLAYER, useDefaultImaPlayer).apply();
    }
}
