/*
 * Stand-in for the push service's incoming message (Firebase Cloud Messaging cannot be had here):
 * the data map and the optional notification title and body that ErpMessagingService reads.
 */
package push;

import java.util.Map;

public final class PushMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public PushMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        public final String title;
        public final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
