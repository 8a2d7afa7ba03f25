/*
 * Picks a browser package that can host Custom Tabs: it lists the activities that open a web URL,
 * checks each for the Custom Tabs service and prefers the default browser.
 */
package ralroren.ekranda.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

/**
 * Finds a browser that serves Custom Tabs.
 */
public final class CustomTabsHelper {

    private CustomTabsHelper() {}

    /**
     * Returns the default browser when it serves Custom Tabs, else the first one that does, or
     * null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any http URL serves here; it only finds the apps that open web links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // When no default browser is set, this may resolve to the system chooser, whose package
        // matches no browser, so the first capable browser wins.
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;
        String found = null;
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A non-null result means the package declares the Custom Tabs connection service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage))
                    return defaultPackage;
                if (found == null)
                    found = info.activityInfo.packageName;
            }
        }
        return found;
    }
}
