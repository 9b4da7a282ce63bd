/*
 * Started service that sets one repeating daily alarm and keeps nothing else running.
 */
package com.symedor.vpnconnector.notification.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.symedor.vpnconnector.notification.receiver.NotificationReceiver;

/**
 * Schedules the daily reminder broadcast to NotificationReceiver; request code 0 makes each start
 * replace the previous alarm.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent broadcast = new Intent(this, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Inexact RTC_WAKEUP repeat that first fires about one day after this start, then roughly
        // daily, waking the device; the system may deliver it later than the nominal time.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent. The intent is not read, so a restart simply schedules the alarm again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
