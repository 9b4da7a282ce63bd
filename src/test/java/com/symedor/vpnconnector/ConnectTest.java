/*
 * These tests open the server details screen and the main screen with servers built from rows of a
 * sample CSV. Each server's OpenVPN config points at a loopback port, and the tests act as
 * Android's host for the VPN service: they take the service start the app asked for and pass it to
 * the bound OpenVPNService with runVpnService. Connection state, colours, traffic figures, the
 * stored selection and bookmarks are then read back from views, preferences and the Room database.
 * AsyncTask work runs on a per-test thread pool, so the app's connect-timeout tasks are stopped in
 * teardown. The rules behind picking a random server and saving city lookups are also called
 * directly.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symedor.vpnconnector.activities.ServerConnectionBaseActivity;
import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.ServerDetailsActivity;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.ConnectionUtils;
import com.symedor.vpnconnector.utils.FlagUtils;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Server details (figures, city, bookmark), connecting and disconnecting from the details screen
 * and from the main screen, and the rules they rest on. The VPN "remote" is a local port.
 */
public class ConnectTest extends AppTestBase {

    /**
     * Preference key of the chosen server. The assertions show the value as country, ISO code and
     * IP joined by "<separator>".
     */
    private static final String SELECTED = "SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP";

    /**
     * Loopback listener on a free port that serves as the VPN remote. It never calls accept, but
     * TCP connects still complete through its backlog of 50, which is enough to count as a
     * reachable server.
     */
    private ServerSocket listener;
    private ExecutorService background;

    @Before
    public void listenLocally() throws Exception {
        // Port 0 lets the OS choose a free port, read back with getLocalPort.
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The app's 30 s connect-timeout tasks run here, so they end with the test instead of
        // holding AsyncTask's shared serial executor for later tests.
        background = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // the user has already allowed this app to set up a VPN
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopLocal() throws Exception {
        // The refused-port test has already closed it; a second close has no effect.
        listener.close();
        // shutdownNow interrupts any connect-timeout task still sleeping. The executor override is
        // then removed so later test classes use AsyncTask's own executor.
        background.shutdownNow();
        background.awaitTermination(5, TimeUnit.SECONDS);
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void detailsShowFiguresLookUpCityAndToggleBookmark() throws Exception {
        // Totals before the screen opens: 1536 B shows as "1.5 KB", and 3 * 1024 * 1024 B as "3.0
        // MB".
        ShadowTrafficStats.setTotalRxBytes(1536);
        ShadowTrafficStats.setTotalTxBytes(3 * 1024 * 1024);
        Server vpn = csvServer(2, remote(listener.getLocalPort()));
        vpn.setSpeed("3000000500");
        seed(vpn);
        // Keyed without a scheme, because the city lookup is plain HTTP through the proxy.
        responses.put("ip-api.com/batch", new MockResponse().setBody("[{\"status\":\"success\",\"city\":\"Tsukuba\","
                + "\"regionName\":\"Ibaraki\",\"lat\":36.08,\"lon\":140.11,\"query\":\"203.0.113.27\"}]"));

        ServerDetailsActivity details = openDetails(vpn).get();
        assertEquals("Japan", text(details, R.id.tvToolbarTitle));
        assertEquals("203.0.113.27", text(details, R.id.tvServerIP));
        assertEquals("31 ms", text(details, R.id.tvServerPing));
        // 3000000500 / 2^20 = 2861.02342..., past int's range, rounded up (not half up) to three decimals
        assertEquals("2861.024 Mbps", text(details, R.id.tvServerSpeed));
        assertEquals("12", text(details, R.id.tvServerSessions));
        assertEquals(R.drawable.ic_signal_good, shadowOf(((ImageView) details.findViewById(R.id.ivServerImageConnect))
                .getDrawable()).getCreatedFromResId());
        assertEquals("In: 1.5 KB", text(details, R.id.tvServerTrafficInTotally));
        assertEquals("Out: 3.0 MB", text(details, R.id.tvServerTrafficOutTotally));
        assertEquals(details.getString(R.string.server_not_connected), text(details, R.id.tvServerStatus));

        // The city arrives from background work, so the test waits for the view, then checks that
        // the row was also saved.
        waitFor(() -> "Tsukuba".equals(text(details, R.id.tvServerCity)));
        assertEquals("Tsukuba", AppDatabase.getInstance(details).serverDao().findByIp("203.0.113.27").getCity());
        RecordedRequest lookup = server.takeRequest(1, TimeUnit.SECONDS);
        // The app may send other requests through the proxy first, so earlier ones are skipped.
        // takeRequest returns null after a second with nothing left, which ends the loop with a
        // NullPointerException.
        while (!lookup.getRequestLine().startsWith("POST http://ip-api.com/batch ")) {
            lookup = server.takeRequest(1, TimeUnit.SECONDS);
        }
        assertTrue(lookup.getBody().readUtf8().contains("\"query\":\"203.0.113.27\""));

        // Each click toggles the bookmark, so two clicks add the row and then remove it.
        click(details.findViewById(R.id.llBookmark));
        assertNotNull(AppDatabase.getInstance(details).bookmarkServerDao().findByIp("203.0.113.27"));
        click(details.findViewById(R.id.llBookmark));
        assertNull(AppDatabase.getInstance(details).bookmarkServerDao().findByIp("203.0.113.27"));
        // closing after a removal tells the bookmark list to reload
        click(details.findViewById(R.id.ivEnd));
        assertTrue(details.isFinishing());
        // 100 is the result code the closing screen hands back after a bookmark was removed.
        assertEquals(100, shadowOf(details).getResultCode());
    }

    @Test
    public void detailsConnectToListeningServerThenDisconnect() throws Exception {
        Server server = csvServer(0, remote(listener.getLocalPort()));
        ServerDetailsActivity details = openDetails(server).get();
        TextView status = details.findViewById(R.id.tvServerStatus);
        assertEquals(color(R.color.color_red_300), status.getCurrentTextColor());
        // Baseline counters at connect time. Session figures are differences from them: received
        // 3072 - 1024 = 2048 shows "In: 2.0 KB", sent 512 - 0 shows "Out: 512 B". The overall
        // total stays 3072, shown as "3.0 KB".
        ShadowTrafficStats.setTotalRxBytes(1024);
        ShadowTrafficStats.setTotalTxBytes(0);

        click(details.findViewById(R.id.llConnect));
        // The click only asks for the service start; the connection begins when the test delivers
        // it here.
        runVpnService(nextVpnStart());
        waitFor(() -> details.getString(R.string.lbl_success).equals(status.getText().toString()));
        assertEquals(color(R.color.color_green_400), status.getCurrentTextColor());
        assertEquals(details.getString(R.string.lbl_disconnect), text(details, R.id.tvServerConnect));
        assertEquals("Japan<separator>JP<separator>203.0.113.11", pref().getValue(SELECTED, ""));
        // a later traffic report shows what this session moved
        ShadowTrafficStats.setTotalRxBytes(1024 + 2048);
        ShadowTrafficStats.setTotalTxBytes(512);
        waitFor(() -> "In: 2.0 KB".equals(text(details, R.id.tvServerTrafficIn)));
        assertEquals("Out: 512 B", text(details, R.id.tvServerTrafficOut));
        assertEquals("In: 3.0 KB", text(details, R.id.tvServerTrafficInTotally));

        // The second click on the same control disconnects. It is checked straight away, without
        // waitFor, because the change is visible once click has idled the looper.
        click(details.findViewById(R.id.llConnect));
        assertEquals(details.getString(R.string.server_not_connected), status.getText().toString());
        assertEquals(color(R.color.color_red_300), status.getCurrentTextColor());
        assertEquals(details.getString(R.string.server_btn_connect), text(details, R.id.tvServerConnect));
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void detailsWaitingForVpnPermissionShowsAmberAndDeclineEndsNotConnected() throws Exception {
        Intent consent = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result means the system must still ask the user, so the app launches
        // this intent for a result.
        ShadowVpnService.setPrepareResult(consent);
        ActivityController<ServerDetailsActivity> controller = openDetails(csvServer(0, remote(listener.getLocalPort())));

        click(controller.get().findViewById(R.id.llConnect));
        // The permission request goes out with request code 70.
        assertEquals(70, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
        // the screen is recreated (e.g. rotated) while the system asks
        ServerDetailsActivity details = controller.recreate().get();
        TextView status = details.findViewById(R.id.tvServerStatus);
        assertEquals(details.getString(R.string.state_user_vpn_permission), status.getText().toString());
        assertEquals(color(R.color.color_amber_500), status.getCurrentTextColor());

        // The user declines. The app must return to not connected and never start the service.
        shadowOf(details).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details.getString(R.string.server_not_connected), status.getText().toString());
        assertEquals(color(R.color.color_red_300), status.getCurrentTextColor());
        assertEquals(details.getString(R.string.server_btn_connect), text(details, R.id.tvServerConnect));
        assertNull(nextVpnStart());
    }

    @Test
    public void detailsKeepConnectingToRefusedPortThenOfferAnotherServerAndFailConfigWithoutRemote() throws Exception {
        int closedPort = listener.getLocalPort();
        // Closing the listener leaves a port nothing listens on, so every connection attempt is
        // refused.
        listener.close();
        Server vpn = seed(csvServer(0, remote(closedPort)));
        // A second server is seeded so the app has another one to offer.
        seed(csvServer(1, remote(closedPort)));
        ServerDetailsActivity refused = openDetails(vpn).get();
        click(refused.findViewById(R.id.llConnect));
        runVpnService(nextVpnStart());
        shadowOf(Looper.getMainLooper()).idle();
        // A refused connection does not end the attempt; the status stays on connecting.
        assertEquals(refused.getString(R.string.server_btn_connecting), text(refused, R.id.tvServerStatus));

        // the engine keeps trying until the app's own timeout decides
        Thread.sleep(TimeUnit.SECONDS.toMillis(ConnectionUtils.getConnectionTimeout()));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(refused.getString(R.string.server_btn_connecting), text(refused, R.id.tvServerStatus));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.pbServerConnectingProgress).getVisibility());
        AlertDialog tryAnother = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(refused.getString(R.string.msg_try_another_server_text),
                ((TextView) tryAnother.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer stops the VPN and closes this details screen.
        tryAnother.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VpnStatus.isVPNActive());
        assertTrue(refused.isFinishing());

        // This config has no remote line. The app rejects it with a toast before any service
        // start.
        ServerDetailsActivity noRemote = openDetails(csvServer(1, "client\ndev tun\nproto tcp\n")).get();
        click(noRemote.findViewById(R.id.llConnect));
        assertEquals(noRemote.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        assertEquals(noRemote.getString(R.string.server_btn_connect), text(noRemote, R.id.tvServerConnect));
        assertNull(nextVpnStart());
    }

    @Test
    public void mainConnectAsksThenConnectsRandomServerShowsItAndDisconnects() throws Exception {
        Server good = seedGoodAndDeadServer();
        // The stored-list flag set in the seed helper keeps the main screen from needing the
        // network for its list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main.findViewById(R.id.lavConnect));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_do_you_want_to_connect_random_server),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button picks a random server. Only one seeded server has quality above 0,
        // so the pick is predictable.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.server_btn_connecting), text(main, R.id.tvConnectionLabel));

        runVpnService(nextVpnStart());
        // Once connected, the main button's label switches to offering to cancel the connection.
        waitFor(() -> main.getString(R.string.cancel_connection).equals(text(main, R.id.tvConnectionLabel)));
        assertEquals("Japan", text(main, R.id.tvCountryName));
        assertEquals(good.getIp(), text(main, R.id.tvIp));
        assertEquals("Japan<separator>JP<separator>" + good.getIp(), pref().getValue(SELECTED, ""));

        // Both info tiles open details for the connected server with auto-connect off, so opening
        // them does not start a second connection.
        for (int id : new int[] {R.id.llCountryInfo, R.id.llIpInfo}) {
            click(main.findViewById(id));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ServerDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(good.getIp(), ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getIp());
            assertFalse(next.getBooleanExtra(main.getString(R.string.intent_extra_auto_connection), true));
        }

        click(main.findViewById(R.id.lavConnect));
        assertEquals(main.getString(R.string.server_btn_connect), text(main, R.id.tvConnectionLabel));
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void mainConnectTileOpensRandomServerDetailsThatConnectByThemselves() throws Exception {
        Server good = seedGoodAndDeadServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main.findViewById(R.id.llConnect));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(good.getIp(), ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getIp());
        assertTrue(next.getBooleanExtra(main.getString(R.string.intent_extra_auto_connection), false));

        // Building the screen from that intent starts the VPN with no click, because the
        // auto-connect extra is true.
        ServerDetailsActivity details = Robolectric.buildActivity(ServerDetailsActivity.class, next).setup().get();
        assertNotNull(nextVpnStart());
        assertEquals(details.getString(R.string.lbl_disconnect), text(details, R.id.tvServerConnect));
    }

    @Test
    public void pickRandomServerKeepsStrictQualityTiers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        Server bad = quality(1);
        Server normal = quality(2);
        Server good1 = quality(3);
        Server good2 = quality(3);
        Server dead = quality(0);

        Set<Server> picked = new HashSet<>();
        // Only the top quality tier may be picked. With 60 draws, a pick that split evenly between
        // the two good servers would miss one of them with odds 2^-59.
        for (int i = 0; i < 60; i++) {
            picked.add(main.pickRandomServer(Arrays.asList(dead, bad, normal, good1, good2)));
        }
        assertEquals(new HashSet<>(Arrays.asList(good1, good2)), picked);
        // With no good server the best tier left is chosen, never a worse one. Quality 0 is never
        // picked, and a list with nothing better returns null.
        assertEquals(normal, main.pickRandomServer(Arrays.asList(bad, dead, normal)));
        assertEquals(bad, main.pickRandomServer(Arrays.asList(dead, bad)));
        assertNull(main.pickRandomServer(Arrays.asList(dead)));
        assertNull(main.pickRandomServer(new ArrayList<>()));
    }

    @Test
    public void saveCityInfoSkipsFailedEntriesAndReportsTheLast() throws Exception {
        Server first = seed(csvServer(0, remote(1194)));
        Server second = seed(csvServer(1, remote(1194)));
        // The cities are set only while the screen opens, then cleared, so the saveCityInfo calls
        // below start from null cities.
        first.setCity("Tsukuba");
        second.setCity("Osaka");
        ServerDetailsActivity details = openDetails(first).get();
        first.setCity(null);
        second.setCity(null);
        String ok = "{\"status\":\"success\",\"city\":\"Tsukuba\",\"regionName\":\"Ibaraki\",\"lat\":36.08,"
                + "\"lon\":140.11,\"query\":\"" + first.getIp() + "\"}";
        String fail = "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + second.getIp() + "\"}";

        // a failed entry alone: nothing is saved
        assertFalse(details.saveCityInfo(new JSONArray("[" + fail + "]"), Arrays.asList(second)));
        assertNull(second.getCity());
        assertNull(AppDatabase.getInstance(details).serverDao().findByIp(second.getIp()).getCity());

        // the good entry is saved, but a failed last entry decides the result
        assertFalse(details.saveCityInfo(new JSONArray("[" + ok + "," + fail + "]"), Arrays.asList(first, second)));
        assertEquals("Tsukuba", first.getCity());
        assertEquals("Tsukuba", AppDatabase.getInstance(details).serverDao().findByIp(first.getIp()).getCity());
        assertNull(AppDatabase.getInstance(details).serverDao().findByIp(second.getIp()).getCity());
        // Same two entries in the other order gives true: the result follows the last entry, not
        // the count of successes.
        assertTrue(details.saveCityInfo(new JSONArray("[" + fail + "," + ok + "]"), Arrays.asList(second, first)));
    }

    // --- helpers ---

    private static String remote(int port) {
        // Minimal OpenVPN client config over TCP whose only remote is the loopback port.
        return "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + port + "\n";
    }

    /** Data row n of the sample VPN Gate CSV, with the given OpenVPN config text. */
    private static Server csvServer(int row, String config) throws Exception {
        // Read relative to the working directory on each call; index row + 2 skips the two lines
        // before the first data row.
        List<String> lines = Files.readAllLines(Paths.get("stubs/data/vpngate.csv"));
        String line = lines.get(row + 2);
        // NO_WRAP keeps the encoded config on one line, so it stays a single CSV field.
        String base64 = Base64.encodeToString(config.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Everything after the row's last comma is replaced, so only the config field differs from
        // the sample row.
        return FlagUtils.parseServer(line.substring(0, line.lastIndexOf(',') + 1) + base64, 0, row + 1);
    }

    private static Server seed(Server server) {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).serverDao().insert(server);
        return server;
    }

    /** A synced list with one good server (local remote) and one that does not work. */
    private Server seedGoodAndDeadServer() throws Exception {
        Server good = seed(csvServer(0, remote(listener.getLocalPort())));
        // Same reachable remote as the good one, but quality 0 keeps it out of any random pick.
        Server dead = csvServer(1, remote(listener.getLocalPort()));
        dead.setQuality(0);
        seed(dead);
        // The same preference NotificationTest sets before opening the main screen.
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        return good;
    }

    private static Server quality(int quality) {
        // Only quality is set; pickRandomServer needs nothing else here.
        Server server = new Server();
        server.setQuality(quality);
        return server;
    }

    private static ActivityController<ServerDetailsActivity> openDetails(Server server) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailsActivity.class)
                .putExtra(Server.class.getCanonicalName(), server);
        // setup runs create, start and resume. Returning the controller lets a test recreate the
        // screen.
        return Robolectric.buildActivity(ServerDetailsActivity.class, intent).setup();
    }

    /** The next OpenVPNService start the app asked for (not its binds), or null. */
    private static Intent nextVpnStart() {
        Intent started;
        // Each call consumes queued starts, including ones that are skipped. START_SERVICE intents
        // belong to the service-binding path, not to a connection start.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (OpenVPNService.class.getName().equals(started.getComponent().getClassName())
                    && !OpenVPNService.START_SERVICE.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /** The host's part: deliver the start to the bound VPN service. */
    private static void runVpnService(Intent start) {
        assertNotNull("the app started no VPN service", start);
        assertNotNull(ServerConnectionBaseActivity.vpnService);
        // vpnService is the app's static reference to the bound service. Delivering the start as
        // startId 1 is what the system would do, and it begins the OpenVPN connection.
        ServerConnectionBaseActivity.vpnService.onStartCommand(start, 0, 1);
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}
