/*
 * These tests cover the daily reminder and the app's push-message handling. The main screen starts
 * NotificationService, the service schedules a daily alarm for NotificationReceiver, and firing
 * that alarm posts the reminder, or waits while offline. The offline path registers a
 * ConnectionReceiver that posts once when a connectivity broadcast finds the network back, then
 * unregisters itself. Push messages go to FCMIntentService, token refreshes to
 * FCMInstanceIDListenerService. Results are read from Robolectric's shadow notification manager,
 * alarm manager, registered receivers and log.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.SplashActivity;
import com.symedor.vpnconnector.notification.push.service.FCMInstanceIDListenerService;
import com.symedor.vpnconnector.notification.push.service.FCMIntentService;
import com.symedor.vpnconnector.notification.receiver.ConnectionReceiver;
import com.symedor.vpnconnector.notification.receiver.NotificationReceiver;
import com.symedor.vpnconnector.notification.service.NotificationService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 13: the daily reminder and push messages. */
public class NotificationTest extends AppTestBase {

    /**
     * Taken when the test instance is built, which is after the runner sets up the test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void setOnline(boolean online) {
        // A null active network means offline. Tests that never call this run with Robolectric's
        // default connected network, which the app counts as online.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The host runs the reminder service, then the alarm it scheduled goes off. */
    private void fireReminder() {
        // Starts the service without a start intent, then fires whatever alarm it scheduled. The
        // looper run delivers the broadcast to the receiver.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensSplash(Notification notification) {
        // Tapping any of these notifications must reopen the app at SplashActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void mainScreenStartsTheReminderServiceWhichSchedulesADailyAlarm() {
        // The main screen starts the reminder service only after it finds the stored-list flag
        // set.
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // Runs the service with the exact intent the screen sent, as the host would.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm fires a broadcast, not a service or activity start, and it targets
        // NotificationReceiver.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderAlarmPostsTheReminderWhenOnline() {
        fireReminder();
        assertEquals(1, notifications().size());
        Notification reminder = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_description),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensSplash(reminder);
    }

    @Test
    public void reminderWhileOfflineWaitsForTheConnectionAndPostsOnce() {
        setOnline(false);
        fireReminder();
        assertEquals(0, notifications().size());
        // Offline, nothing is posted; instead one ConnectionReceiver is registered to wait.
        assertEquals(1, connectionReceivers());

        // A connectivity broadcast that still finds no network posts nothing and leaves the
        // receiver in place.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still offline", 0, notifications().size());

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.notification_description),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensSplash(notifications().get(0));
        // After posting, the receiver unregisters, so it posts exactly once.
        assertEquals(0, connectionReceivers());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the receiver gone, a later broadcast cannot post the reminder again even after the
        // shade is cleared.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("posted again", 0, notifications().size());
    }

    private int connectionReceivers() {
        int count = 0;
        // Counts only ConnectionReceiver instances among the application's registered receivers.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ConnectionReceiver) {
                count++;
            }
        }
        return count;
    }

    private static RemoteMessage push(String body, String description) {
        // The title and body go in the notification payload and the description in the data map.
        // The posted text comes from the description, not the body.
        return new RemoteMessage(Collections.singletonMap("description", description),
                new RemoteMessage.Notification("VPN Connector", body));
    }

    @Test
    public void pushMessagePostsItsTitleAndOpensSplash() {
        Robolectric.buildService(FCMIntentService.class).create().get()
                .onMessageReceived(push("New servers", "Fresh servers in 12 countries"));
        assertEquals(1, notifications().size());
        Notification pushed = notifications().get(0);
        assertEquals("VPN Connector", pushed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh servers in 12 countries", pushed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensSplash(pushed);
    }

    @Test
    public void dataOnlyPushOrAdFreeUserPostsNothing() {
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        // A null notification payload makes a data-only message, which posts nothing.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("description", "x"), null));
        assertEquals("data only", 0, notifications().size());

        // With the ad-removal preference set, even a full push message is dropped.
        pref().setValue("REMOVE_ADS_KEY", true);
        service.onMessageReceived(push("New servers", "Fresh servers in 12 countries"));
        assertEquals("ad-free", 0, notifications().size());
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        // The refreshed token is logged at error level under the tag "FCM Token", and must equal
        // the current instance token.
        Robolectric.buildService(FCMInstanceIDListenerService.class).create().get().onTokenRefresh();
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FCM Token").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), item.msg);
    }
}
