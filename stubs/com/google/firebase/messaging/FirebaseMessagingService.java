/*
 * Stand-in for Firebase Cloud Messaging's service base class: push can't be had here. The
 * platform (or a test, or the README's start) hands it tokens and messages by calling these.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
