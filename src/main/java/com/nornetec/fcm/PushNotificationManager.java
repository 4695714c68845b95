package com.nornetec.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications through the system NotificationManager.
 */
public class PushNotificationManager {
    private static PushNotificationManager manager;

    public static PushNotificationManager getInstance() {
        if (manager == null) {
            manager = new PushNotificationManager();
        }

        return manager;
    }

    /**
     * A notification with the same id replaces the one shown.
     */
    public void showNotification(Context context, Notification notification, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
