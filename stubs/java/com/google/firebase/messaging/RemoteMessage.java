// Stand-in for Firebase Messaging's RemoteMessage, which no registry here serves at a version that fits: a push as
// the host hands it, built from its sender and data map, with a notification body when it has one.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(String from, Map<String, String> data) {
        this(from, data, null);
    }

    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        mFrom = from;
        mData = data;
        mNotification = notificationBody != null ? new Notification(notificationBody) : null;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
