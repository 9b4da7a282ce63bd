/*
 * Every test gets two MockWebServers that share one dispatcher and one map of canned responses.
 * The JVM proxy properties send plain HTTP to the first server. They send HTTPS to the second,
 * which answers CONNECT by switching the socket to TLS with the key from TLS_KEYS, so tunnelled
 * requests reach the same lookup. Before each test the OpenVPN service is also created and
 * registered as the binder that binding it returns. After each test the servers stop, the proxy
 * properties are cleared and the app's singletons and flags are reset, so the next test starts
 * from a fresh Robolectric application. Subclasses fill responses before the app makes its
 * requests, then drive screens with click, waitFor, text and pref.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symedor.vpnconnector.activities.ServerConnectionBaseActivity;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.utils.AppConfig;

import butterknife.internal.DebouncingOnClickListener;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Sends the app's HTTP, and its HTTPS through a CONNECT tunnel to a second MockWebServer that
 * shows the replacement server's certificate, through the JVM proxy settings and clears the app's
 * static state between tests (Robolectric keeps statics across tests, but not the app's files).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Plain-HTTP proxy for the app; subclasses read its recorded requests with takeRequest.
     * CONNECT never arrives here, because HTTPS goes to tlsServer.
     */
    protected MockWebServer server;
    /**
     * HTTPS proxy that tunnels: it accepts CONNECT, then serves the tunnelled requests over TLS.
     */
    private MockWebServer tlsServer;
    /**
     * Path relative to the working directory. The file is both the TLS server's key store and,
     * through trustReplacementServer, the JVM trust store, so the app accepts the certificate the
     * tunnel shows.
     */
    private static final String TLS_KEYS = "stubs/data/replacement-server.p12";
    /**
     * Answers by host and path, e.g. "ip-api.com/batch" or "https://www.vpngate.net/api/iphone/";
     * anything else is a 404.
     */
    protected final Map<String, MockResponse> responses = new ConcurrentHashMap<>();

    /**
     * Order matters: each server must be started before its host name and port can go into the
     * proxy properties. The trust store is set last.
     */
    @Before
    public void startServer() throws Exception {
        // One dispatcher serves both servers, so a single responses entry answers whichever proxy
        // the request came through.
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a client opening an HTTPS tunnel sends CONNECT. It gets the upgrade
                // response, and the next request on that socket arrives over TLS.
                if (request.getMethod().equals("CONNECT")) {
                    return peek();
                }
                // a proxied request line holds the absolute URL, a tunnelled one the path: key on
                // host, port, path and query, with "https://" before a tunnelled one
                String target = request.getRequestLine().split(" ")[1];
                MockResponse response = responses.get(target.startsWith("/")
                        ? "https://" + request.getHeader("Host") + target : target.replaceFirst("^http://", ""));
                // Unregistered routes fall back to 404, so a test only registers the requests
                // whose answers it checks.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }

            // Also reused as the CONNECT answer. UPGRADE_TO_SSL_AT_END ends the plain exchange and
            // continues the socket as TLS.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        // PKCS12 store holding the key and certificate the TLS server presents; the same password
        // unlocks the store and the key.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(TLS_KEYS)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and null random pick the JVM defaults; only the server's own key is
        // supplied here.
        tls.init(keyManagers.getKeyManagers(), null, null);
        tlsServer = new MockWebServer();
        tlsServer.useHttps(tls.getSocketFactory(), true);
        // Keeps the tunnelled exchange on HTTP/1.1, whose request line carries the path the
        // dispatcher splits on.
        tlsServer.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        tlsServer.setDispatcher(dispatcher);
        tlsServer.start();
        // the host binds the VPN service for the app, as Android would
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Any bindService for OpenVPNService now returns the binder of the service created above.
        // nextVpnStart in ConnectTest skips START_SERVICE intents because of this binding route.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        // These properties apply to the whole JVM, so they must be cleared in resetApp or later
        // test classes would still go through a shut-down server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", tlsServer.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(tlsServer.getPort()));
        trustReplacementServer();
    }

    @After
    public void resetApp() throws Exception {
        // Servers stop before their proxy properties are cleared; no test request is in flight by
        // then.
        server.shutdown();
        tlsServer.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // The database is closed as well as dropped, so the next test's getInstance opens a new
        // one on the new application's files.
        clearStatic(AppDatabase.class, "instance");
        // ButterKnife turns clicks back on through a post that a finished test may leave queued
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The field is static, so null is the receiver; true lets the next test's first click
        // through.
        debounce.setBoolean(null, true);
        clearStatic(AppPref.class, "instance");
        // Plain public statics, so each is reset directly, unlike the private singletons above.
        ServerConnectionBaseActivity.currentServer = null;
        AppConfig.appData = null;
        // Without this, VpnStatus would report the previous test's connection level to the next
        // test.
        VpnStatus.mLastLevel = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /** The stand-in servers' certificate, for www.vpngate.net, in the app's trust store. */
    static void trustReplacementServer() {
        // The JVM reads these properties when it builds its default trust managers, so only SSL
        // contexts set up after this call trust the certificate in TLS_KEYS.
        System.setProperty("javax.net.ssl.trustStore", TLS_KEYS);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Nulls a private static by reflection, closing it first when it holds an AppDatabase. A field
     * already null just stays null, and a wrong name throws NoSuchFieldException, which fails the
     * test's teardown.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Example: AppPref's instance is not an AppDatabase, so it is only set to null.
        if (field.get(null) instanceof AppDatabase) {
            ((AppDatabase) field.get(null)).close();
        }
        field.set(null, null);
    }

    /**
     * A user's tap after the screens' double-tap guards (at most 5 s) have passed; running the
     * main looper also lets ButterKnife take clicks again.
     */
    protected static void click(View view) {
        // Six seconds is past the five-second guard, so back-to-back clicks in one test are not
        // swallowed as double taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // performClick returns true only when the view has a click listener, so clicking an
        // unwired view fails here.
        assertTrue(view.performClick());
        // Running the looper delivers ButterKnife's queued re-enable and any UI updates the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // parent does not hold it.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected AppPref pref() {
        // The singleton is cleared in resetApp, so each test gets preferences tied to its own
        // application.
        return AppPref.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, as the app's background work finishes.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms sleep, about ten seconds plus looper time. The looper must
        // run each round, because the app posts its background results to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle and check, so results posted during the final sleep still count before the
        // failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
