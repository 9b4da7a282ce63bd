/*
 * Checks the first start of a non-store install: the splash screen hands over to the main screen
 * at once and finishes, it stores that the app did not come from the store, and the main screen
 * shows the connect label, an empty country name and the connect animation view, meaning no server
 * is connected.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;

import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallStartsAtSplashAndShowsMainScreenNotConnected() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes as soon as it starts the main screen, so back does not return
        // to it.
        assertTrue(splash.isFinishing());
        // not a store install: the store-install check stays in force
        assertFalse(pref().getValue("IS_FROM_PLAY_STORE", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppCompatTextView label = main.findViewById(R.id.tvConnectionLabel);
        // The connect label together with the empty country name below marks the not-connected
        // state.
        assertEquals(main.getString(R.string.server_btn_connect), label.getText().toString());
        assertEquals("", ((AppCompatTextView) main.findViewById(R.id.tvCountryName)).getText().toString());
        assertNotNull(((com.airbnb.lottie.LottieAnimationView) main.findViewById(R.id.lavConnect)));
    }
}
