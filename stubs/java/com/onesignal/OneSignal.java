// Stand-in for OneSignal push notifications. There is no push server here: the opened-notification
// handler is kept, and handleNotificationOpen delivers an opened notification as the service would.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {

        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }

    private static NotificationOpenedHandler openedHandler;
    // Kept but never called: with no push server no ids are ever assigned.
    private static IdsAvailableHandler idsAvailableHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        idsAvailableHandler = handler;
    }

    /** Added for this host: the user opened a notification carrying launchURL (may be null). */
    public static void handleNotificationOpen(String launchURL) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.launchURL = launchURL;
        if (openedHandler != null)
            openedHandler.notificationOpened(result);
    }
}
