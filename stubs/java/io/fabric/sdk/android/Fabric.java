// Stand-in for Fabric: starting the given kits (Crashlytics) only logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.d("Fabric", "with " + kit.getClass().getSimpleName());
    }
}
