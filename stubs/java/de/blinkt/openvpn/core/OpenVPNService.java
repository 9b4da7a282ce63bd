package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.symedor.vpnconnector.utils.TrafficUtils;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the OpenVPN library's service. It cannot tunnel (the real tunnel is a device-level
 * engine): it only checks that the profile's remote answers on a plain TCP socket, whatever the
 * proto, and reports the levels the real service would, through the "de.blinkt.openvpn.VPN_STATUS"
 * broadcast (extras status, detailstatus). Like the real engine it keeps trying a remote that
 * refuses, reporting connecting until the app stops it; while connected it sends a "traffic_action"
 * broadcast every few seconds.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int RETRY_DELAY_MS = 2000;
    private static final int TRAFFIC_INTERVAL_MS = 2000;

    /**
     * The created instance, so ProfileManager.setConnectedVpnProfileDisconnected can stop it
     * without a binding.
     */
    private static volatile OpenVPNService running;

    /** Control handle returned by getManagement(). */
    public interface OpenVPNManagement {
        /** Stops the connection and reports not connected. */
        void stopVPN(boolean replaceConnection);
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * The handle here can only stop: the library's OpenVPNManagement also offers pause, resume and
     * reconnect, and its stopVPN returns a boolean.
     */
    private final OpenVPNManagement management = replaceConnection -> {
        boolean wasActive = VpnStatus.isVPNActive();
        stopConnection();
        if (wasActive) {
            report(this, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
        }
    };
    /** Bumped on the main thread only; bumping it ends the loop of an older connect attempt. */
    private volatile int attempt;
    private long rxAtStart;
    private long txAtStart;

    public OpenVPNManagement getManagement() {
        return management;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        attempt++;
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    /**
     * No foreground notification is posted here, unlike the library's service, which shows one
     * while the VPN runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile profile = uuid == null ? null : ProfileManager.getInstance(this).get(uuid);
        final int current = ++attempt;
        if (profile == null) {
            finish(current, false);
            return START_NOT_STICKY;
        }
        report(this, VpnStatus.ConnectionStatus.LEVEL_START, "START");
        report(this, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, "CONNECTING");
        final String host = profile.remoteHost;
        final int port = profile.remotePort;
        new Thread(() -> {
            while (isCurrent(current) && !reachable(host, port)) {
                pause(RETRY_DELAY_MS);
                onMain(() -> {
                    if (isCurrent(current)) {
                        report(this, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, "CONNECTING");
                    }
                });
            }
            onMain(() -> finish(current, true));
            while (isCurrent(current)) {
                pause(TRAFFIC_INTERVAL_MS);
                onMain(() -> {
                    if (isCurrent(current)) {
                        sendTraffic();
                    }
                });
            }
        }, "OpenVPNService-connect").start();
        return START_NOT_STICKY;
    }

    /** False once the attempt is stopped or replaced, or a newer service instance runs. */
    private boolean isCurrent(int forAttempt) {
        return forAttempt == attempt && running == this;
    }

    private static boolean reachable(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            // nothing interrupts this service's own thread
        }
    }

    private void finish(int forAttempt, boolean connected) {
        if (!isCurrent(forAttempt)) {
            return;
        }
        if (connected) {
            rxAtStart = clamp(TrafficStats.getTotalRxBytes());
            txAtStart = clamp(TrafficStats.getTotalTxBytes());
            report(this, VpnStatus.ConnectionStatus.LEVEL_CONNECTED, "CONNECTED");
            sendTraffic();
        } else {
            report(this, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
            stopSelf();
        }
    }

    private void stopConnection() {
        attempt++;
        stopSelf();
    }

    static void stopRunning() {
        if (running != null) {
            running.stopConnection();
        }
    }

    /** Sets the level now and sends the status broadcast on the main thread. */
    static void report(final Context context, VpnStatus.ConnectionStatus level, String detail) {
        VpnStatus.mLastLevel = level;
        final Intent intent = new Intent("de.blinkt.openvpn.VPN_STATUS")
                .putExtra("status", level.name())
                .putExtra("detailstatus", detail);
        onMain(() -> context.sendBroadcast(intent));
    }

    /**
     * Session figures count from the start of this connection; "all" are the device totals. Both
     * are written as the app writes its own traffic figures.
     */
    private void sendTraffic() {
        long rx = clamp(TrafficStats.getTotalRxBytes());
        long tx = clamp(TrafficStats.getTotalTxBytes());
        final Intent intent = new Intent("traffic_action")
                .putExtra("download_session", TrafficUtils.humanReadable(Math.max(0, rx - rxAtStart)))
                .putExtra("upload_session", TrafficUtils.humanReadable(Math.max(0, tx - txAtStart)))
                .putExtra("download_all", TrafficUtils.humanReadable(rx))
                .putExtra("upload_all", TrafficUtils.humanReadable(tx));
        onMain(() -> sendBroadcast(intent));
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** TrafficStats answers -1 when unsupported. */
    private static long clamp(long bytes) {
        return Math.max(0, bytes);
    }
}
