package ralroren.ekranda.listeners;

import android.support.customtabs.CustomTabsClient;

/**
 * A simple callback to use for the {@link ServiceConnection}
 * .
 */

public interface ServiceConnectionCallback {

    /**
     * Called when the service is connected.
     *
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}
