// Stand-in for Firebase Cloud Messaging's RemoteMessage (needs Google's servers): a data payload
// and an optional notification. Stand-in-side constructor (not in the real API):
// new RemoteMessage(data, title, body), where a null title means no notification block.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = title == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    // null when the message has no notification block
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        // Messages made here carry no link
        public Uri getLink() {
            return null;
        }
    }
}
