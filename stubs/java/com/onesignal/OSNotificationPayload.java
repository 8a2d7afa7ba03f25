// Stand-in for OneSignal's OSNotificationPayload: the URL the notification launches, or null.
package com.onesignal;

public class OSNotificationPayload {
    public String launchURL;
}
