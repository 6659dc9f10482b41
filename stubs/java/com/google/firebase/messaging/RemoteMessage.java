// Stand-in for Firebase Cloud Messaging's message class (com.google.firebase.messaging.RemoteMessage).
// Holds a data map and a message id; never has a notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageId;

    public RemoteMessage(Map<String, String> data, String messageId) {
        this.data = data;
        this.messageId = messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Always null: the stand-in's messages carry data only. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
