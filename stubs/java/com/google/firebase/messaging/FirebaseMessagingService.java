package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base class. There is no push server here; a
 * message is delivered by calling onMessageReceived on the subclass with a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    /** Subclasses override this; the base has nothing to do with a message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
