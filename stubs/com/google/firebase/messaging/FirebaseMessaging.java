/* Stand-in for Firebase Cloud Messaging's topic subscriptions: push can't be had here, so a subscription does nothing. */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, unlike Firebase, which subscribes the app and returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
