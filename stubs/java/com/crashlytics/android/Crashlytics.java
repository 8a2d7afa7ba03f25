// Stand-in for Crashlytics: the kit given to Fabric; a logged exception goes to the log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
