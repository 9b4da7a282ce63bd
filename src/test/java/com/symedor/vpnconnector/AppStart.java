/*
 * Boots the app under Robolectric against a local replacement server and saves a screenshot of the
 * main screen. It routes HTTP and HTTPS through proxies on consecutive local ports and binds the
 * OpenVPN service so the app's bindService receives its binder. It then starts the splash screen
 * and follows the intent it starts to MainActivity. Finally it pumps the main looper while the
 * background VPN list download finishes, and renders the window to a PNG.
 */
package com.symedor.vpnconnector;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.SplashActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric, its host here (see README). The host's part only:
 * the app's HTTP goes to the replacement server given by -Dproxy.port (HTTPS to the port after it,
 * under the certificate that the app is told to trust), the launcher starts, the activity it
 * opens is started, and the main screen is saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Defaults to 8099 when the property is absent, which puts HTTPS on 8100.
        int port = Integer.parseInt(System.getProperty("proxy.port", "8099"));
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port + 1));
        AppTestBase.trustReplacementServer();
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Without this registration, Robolectric would not hand the service's binder to the app's
        // bindService call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the first start downloads the VPN list in the background
        for (int i = 0; i < 200; i++) {
            // 200 rounds of 25 ms give the background download about five seconds, and idling each
            // round lets its results reach the UI thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // Sized from the decor view, which has its size after the layout pass run by setup.
        Bitmap bitmap = Bitmap.createBitmap(main.getWindow().getDecorView().getWidth(),
                main.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(main.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        // The copy's result arrives through the main looper, so it is idled before the bitmap is
        // written.
        shadowOf(Looper.getMainLooper()).idle();
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
