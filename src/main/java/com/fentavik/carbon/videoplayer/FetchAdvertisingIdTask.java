package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Looks the advertising id up off the main thread and keeps it when there is one.
 */
final class FetchAdvertisingIdTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    FetchAdvertisingIdTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String advertisingId = AdvertisingIdManager.getAdvertisingId(context);
        if (advertisingId != null) {
            new CarbonVideoPlayerManagerInternal(context).setAdvertisingId(advertisingId);
        }
        return null;
    }
}
