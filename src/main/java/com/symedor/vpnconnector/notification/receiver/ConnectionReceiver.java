/*
 * Waits for connectivity to return, then posts the app notification once. NotificationReceiver
 * registers it on the application context when the device is offline. On the first broadcast that
 * finds the network connected, it shows the notification and unregisters itself. Broadcasts that
 * arrive while still offline do nothing.
 */
package com.symedor.vpnconnector.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.application.BaseApplication;
import com.symedor.vpnconnector.utils.FlagUtils;

public class ConnectionReceiver extends BroadcastReceiver {

    Context context;

    String channelId = null;


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        //get connection state from Application class
        boolean isConnected = ((BaseApplication) context.getApplicationContext()).isNetworkConnected();
        if (isConnected) {
            channelId = context.getPackageName().concat("ANDROID");

            Intent resultIntent = FlagUtils.getNotificationIntent(context);
            String title = context.getResources().getString(R.string.app_name);
            String content = context.getResources().getString(R.string.notification_description);
            FlagUtils.showNotification(context, channelId, ((BaseApplication) context.getApplicationContext()).generateId(), title, content, resultIntent);

            // Unregisters from the application context, where NotificationReceiver registered it.
            // Without this, every later connectivity change would post another notification.
            context.getApplicationContext().unregisterReceiver(this);
        }

    }


}
