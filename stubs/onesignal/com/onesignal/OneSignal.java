package com.onesignal;

import android.content.Context;

import com.onesignal.debug.LogLevel;

/**
 * Stand-in for the OneSignal push SDK: only the members LoginActivity calls. There is no push
 * service here, so nothing is registered and the push subscription has no id ("").
 */
public final class OneSignal {
    private static final Debug DEBUG = new Debug();
    private static final Notifications NOTIFICATIONS = new Notifications();
    private static final User USER = new User();

    private OneSignal() {
    }

    public static Debug getDebug() {
        return DEBUG;
    }

    public static void initWithContext(Context context, String appId) {
    }

    public static Notifications getNotifications() {
        return NOTIFICATIONS;
    }

    public static User getUser() {
        return USER;
    }

    public static final class Debug {
        public void setLogLevel(LogLevel level) {
        }
    }

    public static final class Notifications {
        public void requestPermission(boolean fallbackToSettings, Continue continuation) {
        }
    }

    public static final class User {
        private final PushSubscription pushSubscription = new PushSubscription();

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }
    }

    public static final class PushSubscription {
        public String getId() {
            return "";
        }
    }
}
