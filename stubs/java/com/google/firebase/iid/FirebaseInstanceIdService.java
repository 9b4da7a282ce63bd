package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token-refresh service base class. There is no Firebase server here.
 */
public class FirebaseInstanceIdService extends Service {

    /** Subclasses override this; the base has nothing to do on a refresh. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
