/*
 * Logs the Firebase registration token each time Firebase reports that it was refreshed. The shown
 * code only writes the token to the log and does not store it.
 */
package com.symedor.vpnconnector.notification.push.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {

        // Any exception from fetching or logging the token is caught and printed, so the callback
        // itself does not throw.
        try {
            //Getting registration token
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e("FCM Token", refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
