// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase, not served): topics are
// neither subscribed nor left anywhere.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns void here; the library's returns a Task<Void>.
     */
    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
