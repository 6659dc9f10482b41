// Stand-in for the Firebase Cloud Messaging client (com.google.firebase.messaging.FirebaseMessaging).
// Only records the subscribed topics.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final List<String> topics = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic " + topic);
        topics.add(topic);
    }

    /** Topics subscribed so far, in call order (a copy). */
    public synchronized List<String> getTopics() {
        return new ArrayList<>(topics);
    }
}
