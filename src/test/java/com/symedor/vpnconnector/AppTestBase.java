package com.symedor.vpnconnector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symedor.vpnconnector.activities.BaseActivity2;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.utils.AppConfig;

import butterknife.internal.DebouncingOnClickListener;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.m;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Sends the app's HTTP to a MockWebServer through the JVM proxy settings and clears the app's
 * static state between tests (Robolectric keeps statics across tests, but not the app's files).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MockWebServer server;
    /** Answers by host and path, e.g. "ip-api.com/batch"; anything else is a 404. */
    protected final Map<String, MockResponse> responses = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // a proxied request line holds the absolute URL: key on host, port, path and query
                MockResponse response = responses.get(request.getRequestLine().split(" ")[1].replaceFirst("^http://", ""));
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // the host binds the VPN service for the app, as Android would
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void resetApp() throws Exception {
        server.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        clearStatic(AppDatabase.class, "instance");
        // ButterKnife turns clicks back on through a post that a finished test may leave queued
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        clearStatic(AppPref.class, "instance");
        BaseActivity2.currentServer = null;
        AppConfig.appData = null;
        m.f = m.b.LEVEL_NOTCONNECTED;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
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
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected AppPref pref() {
        return AppPref.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, as the app's background work finishes.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
