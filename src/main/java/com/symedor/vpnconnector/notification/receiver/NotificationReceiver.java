/*
 * Posts the app notification when its broadcast arrives while the network is connected. When
 * offline, it defers the notification to a ConnectionReceiver registered for connectivity and
 * Wi-Fi state changes, which posts it once the network is back. The connectionReceiver field links
 * the two paths, so an online broadcast cancels a pending deferred one.
 */
package com.symedor.vpnconnector.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.application.BaseApplication;
import com.symedor.vpnconnector.utils.FlagUtils;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Holds the pending deferred receiver; it is null when none is registered from this instance.
     */
    public ConnectionReceiver connectionReceiver;
    String channelId = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isConnected = ((BaseApplication) context.getApplicationContext()).isNetworkConnected();
        if (isConnected) {
            channelId = context.getPackageName().concat("ANDROID");
            //create notification
            Intent resultIntent = FlagUtils.getNotificationIntent(context);
            String title = context.getResources().getString(R.string.app_name);
            String content = context.getResources().getString(R.string.notification_description);
            FlagUtils.showNotification(context, channelId, ((BaseApplication) context.getApplicationContext()).generateId(), title, content, resultIntent);
            // Removes a still-pending deferred receiver so it cannot post a second notification
            // when connectivity later changes.
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        } else {
            // Register receiver for listen connection changed
            if (connectionReceiver == null) {
                connectionReceiver = new ConnectionReceiver();
                IntentFilter filters = new IntentFilter();
                filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                context.getApplicationContext().registerReceiver(connectionReceiver, filters);
            }
        }
    }
}
