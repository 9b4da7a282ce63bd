/*
 * Gathers static helpers: a lazily built table from country code to English name, connectivity
 * through the application object, parsing of VPN server CSV lines into Server rows with a derived
 * quality score, flag lookup by drawable name, and intents for sharing, the store page and
 * notifications. parseServer stores the quality that NetworkIconUtil later maps to a signal icon.
 * getCountryMap returns null until init has run. init builds the map only on its first call, and
 * later calls keep that first map.
 */
package com.symedor.vpnconnector.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.activities.SplashActivity;
import com.symedor.vpnconnector.application.BaseApplication;
import com.symedor.vpnconnector.room.model.Server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlagUtils {
    /**
     * Serves both as the link appended by shareApp and as the browser fallback in openPlayStore.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";

    /**
     * Shared static state, built once by init and never cleared.
     */
    private static Map<String, String> countryMap;

    public static void init(Context context) {
        if (countryMap == null) {
            Map<String, String> map = new HashMap<>();
            for (String code : Locale.getISOCountries()) {
                // Keys are upper-cased with Locale.ROOT so they do not depend on the device
                // locale, and names are always English, e.g. "DE" maps to "Germany".
                map.put(code.toUpperCase(Locale.ROOT), new Locale("", code).getDisplayCountry(Locale.ENGLISH));
            }
            countryMap = map;
        }
    }

    /** ISO 3166 alpha-2 code (upper case) to English country name. */
    public static Map<String, String> getCountryMap() {
        return countryMap;
    }

    public static boolean isOnline(Context context) {
        // Casts the application context, so this requires the application to be a BaseApplication;
        // any other class there throws ClassCastException.
        return ((BaseApplication) context.getApplicationContext()).isNetworkConnected();
    }

    /**
     * Parses one line of the VPN Gate CSV; null for the "*" marker lines, the "#" header, blank
     * or short lines.
     */
    public static Server parseServer(String line, int type, long id) {
        if (line == null || line.startsWith("*") || line.startsWith("#")) {
            return null;
        }
        // The limit -1 keeps trailing empty fields, so a line that ends in commas still counts
        // those empty columns toward the 15 needed; the default split would drop them.
        String[] f = line.split(",", -1);
        // With fewer than 15 columns there is no config data column; columns past index 14 are
        // ignored.
        if (f.length < 15) {
            return null;
        }
        Server s = new Server();
        // The row id comes from the caller, not from the line, so the caller decides the
        // numbering.
        s.setRowId(id);
        s.setHostName(f[0]);
        s.setIp(f[1]);
        s.setScore(f[2]);
        s.setPing(f[3]);
        s.setSpeed(f[4]);
        s.setCountryLong(f[5]);
        s.setCountryShort(f[6]);
        s.setNumVpnSessions(f[7]);
        s.setUptime(f[8]);
        s.setTotalUsers(f[9]);
        s.setTotalTraffic(f[10]);
        s.setLogType(f[11]);
        s.setOperator(f[12]);
        s.setMessage(f[13]);
        s.setConfigData(f[14]);
        s.setType(type);
        // Quality is derived from the ping and speed columns, while their raw strings are stored
        // as well.
        s.setQuality(quality(f[3], f[4]));
        return s;
    }

    // Quality 0..3 (not working, bad, normal, good): speed (bits/s) missing, non-numeric or 0 -> 0;
    // else ping (ms; non-numeric = unknown) <= 50 with speed >= 10 Mbit/s -> 3, ping <= 150 with
    // speed >= 1 Mbit/s -> 2, anything else (including an unknown ping) -> 1.
    private static int quality(String ping, String speed) {
        // Example: ping "30" with speed "15000000" passes ms 30 <= 50 and bps >= 10,000,000,
        // giving 3. Ping "100" with speed "2000000" gives 2. Ping "abc" gives ms -1, which fails
        // both ms >= 0 tests and gives 1.
        long bps = toLong(speed);
        if (bps <= 0) {
            return 0;
        }
        long ms = toLong(ping);
        if (ms >= 0 && ms <= 50 && bps >= 10_000_000) {
            return 3;
        }
        if (ms >= 0 && ms <= 150 && bps >= 1_000_000) {
            return 2;
        }
        return 1;
    }

    // -1 for a value that is not a number.
    private static long toLong(String value) {
        try {
            // Trimming lets values padded with spaces still parse.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Shows the flag drawable named after the country code, or the placeholder "ic_flag". */
    public static void setFlag(Context context, Resources resources, ImageView imageView, String countryShort, String packageName) {
        // Drawable names are lower case, so "US" looks for a drawable named "us"; getIdentifier
        // returns 0 when there is none.
        int id = resources.getIdentifier(countryShort.toLowerCase(Locale.ROOT), "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier("ic_flag", "drawable", packageName);
        }
        imageView.setImageResource(id);
    }

    public static void shareApp(Context context, String message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The text is the message, a newline, then the web store link for this app's package.
        send.putExtra(Intent.EXTRA_TEXT, message + "\n" + STORE_LINK + context.getPackageName());
        context.startActivity(Intent.createChooser(send, context.getString(R.string.app_name)));
    }

    public static void openPlayStore(Context context) {
        String pkg = context.getPackageName();
        try {
            // The market: scheme targets an installed store app; if none handles it,
            // ActivityNotFoundException falls back to the web link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + pkg)));
        }
    }

    public static Intent getNotificationIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an existing
        // SplashActivity forward and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void showNotification(Context context, String channelId, int id, String title, String content, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating a channel whose id already exists is
            // allowed by the platform, so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as the request code, so different ids get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras for a reused id.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pending);
        // Posting with an id already in use replaces that notification.
        manager.notify(id, builder.build());
    }
}
