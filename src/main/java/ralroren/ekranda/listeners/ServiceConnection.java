package ralroren.ekranda.listeners;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * This class acts as the ServiceConnection for 'Custom Tabs' activity.
 */

public class ServiceConnection extends CustomTabsServiceConnection {

    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    /**
     * The callback is held through a WeakReference so that
     * the Activity behind it is not leaked.
     *
     * @param connectionCallback the callback to notify
     */
    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    /**
     * Forwards the client only while the callback is still reachable. Once it has been collected,
     * both events are dropped silently.
     */
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null)
            connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null)
            connectionCallback.onServiceDisconnected();
    }
}
