/*
 * Runs off the main thread as an AsyncTask. It opens the URL from BuildConfig, parses the body
 * with Gson and stores its useDefaultImaPlayer flag through CarbonVideoPlayerManagerInternal,
 * whose preferences every instance shares. A non-200 status, an I/O error or a malformed body ends
 * the task before anything is stored. The connection is disconnected whenever it was opened.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads {"useDefaultImaPlayer": boolean} from the player config URL and keeps it. A failure is
 * logged and leaves the kept value.
 */
final class FetchRemoteVideoConfigTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CarbonVideoConfig";
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;

    FetchRemoteVideoConfigTask(Context context) {
        // Keeps only the application context, so the running task does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BuildConfig.CARBON_PLAYER_CONFIG_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 returns at once, leaving the stored choice as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Player config answered " + connection.getResponseCode());
                return null;
            }
            JsonObject config = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), JsonObject.class);
            // A missing key makes get return null and this throw NullPointerException. An empty
            // body makes config null. An object or array value makes getAsBoolean throw. Each of
            // these lands in the RuntimeException catch.
            boolean useDefaultImaPlayer = config.get("useDefaultImaPlayer").getAsBoolean();
            new CarbonVideoPlayerManagerInternal(context).setUseDefaultImaPlayer(useDefaultImaPlayer);
        } catch (IOException | RuntimeException e) {
            // A RuntimeException here is a body that is not the expected JSON.
            Log.w(TAG, "Player config fetch failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
