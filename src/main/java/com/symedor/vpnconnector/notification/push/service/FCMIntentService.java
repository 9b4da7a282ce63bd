/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived reads the "id"
 * value from the data payload and derives a notification id from the current time.
 * sendNotification then builds the tap intent and shows a notification through FlagUtils. The
 * fields carry per-message state from onMessageReceived into sendNotification. Messages without a
 * notification part show nothing, and nothing is shown while the REMOVE_ADS_KEY preference is
 * true.
 */
package com.symedor.vpnconnector.notification.push.service;

import android.content.Intent;

import com.symedor.vpnconnector.activities.SplashActivity;
import com.symedor.vpnconnector.application.BaseApplication;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class FCMIntentService extends FirebaseMessagingService {

    String action = "";

    public int notificationId = 0;
    public long id;
    String channelId = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // The channel id is the package name with "PUSH" appended, which keeps these notifications
        // on a channel separate from the receivers' "ANDROID" one.
        channelId = getPackageName().concat("PUSH");


        Map<String, String> data = remoteMessage.getData();
        action = data.get("action");

        try {
            // A missing or non-numeric "id" leaves id at its previous value, because
            // Long.parseLong(null) also throws NumberFormatException, which is caught here.
            id = Long.parseLong(data.get("id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE, fit in an int. For
            // example, 5,000 ms gives 5. Two messages arriving in the same second get the same id.
            notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is nextInt(8999), which gives 0..8998, plus 10, so the id lies in
            // 10..9008.
            notificationId = new Random().nextInt(9999 - 1000) + 10;
        }

        sendNotification(data, remoteMessage);
    }

    private void sendNotification(Map<String, String> params, RemoteMessage remoteMessage) {
        Intent intent = null;

        // Data-only messages have no notification part and are dropped here.
        if (remoteMessage.getNotification() == null)
            return;

        String title = remoteMessage.getNotification().getTitle();

        // Falls back to opening the splash screen if the application flag can't be read
        boolean openSplash = true;
        try {
            openSplash = BaseApplication.openSplashOnNotification;
        } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }
        String content = params.get("description");
        if (openSplash)
            intent = new Intent(getApplicationContext(), SplashActivity.class);
        // When the splash flag is off, an empty Intent is passed so showNotification still gets a
        // non-null intent.
        if (intent == null)
            intent = new Intent();

        // The preference defaults to false, so the notification shows unless REMOVE_ADS_KEY has
        // been stored as true.
        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
            FlagUtils.showNotification(this, channelId, notificationId, title, content, intent);

    }
}
