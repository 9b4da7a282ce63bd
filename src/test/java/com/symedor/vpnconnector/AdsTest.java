/*
 * Tests the ad-related flows with Robolectric, through the real activities, against canned
 * responses for the ads address. The app centre is reached by clicking ivAppCenter on a main
 * screen started as after an earlier VPN list sync. The demo screen is reached when the ads JSON
 * reports a changed status, which makes the main screen finish and start DemoActivity. Consent and
 * ad-removal preferences are set before an activity starts, and they decide whether native ads,
 * banners and the country list's interstitial appear.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symedor.vpnconnector.activities.AdvertisementActivity;
import com.symedor.vpnconnector.activities.CountryListActivity;
import com.symedor.vpnconnector.activities.DemoActivity;
import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.PrivacyPolicyActivity;
import com.symedor.vpnconnector.activities.ServerListActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10-12: the app centre, the status-changed screen and the ads after consent. */
public class AdsTest extends AppTestBase {

    /**
     * Address of the ads request that the canned responses answer.
     */
    private static final String ADS = "promo.example/app/getAds?appKey=com.symedor.vpnconnector";

    private static String adJson() throws Exception {
        // Read relative to the working directory, so the tests must run from the module root.
        return new String(Files.readAllBytes(Paths.get("stubs/data/ads/com.symedor.vpnconnector.json")), "UTF-8");
    }

    /** The main screen as the app opens it, with a VPN list already synced. */
    private MainActivity startMain() {
        // Marked as saved so the main screen starts as it would after an earlier sync.
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AdvertisementActivity openAppCentre() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.ivAppCenter));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the click routes to AdvertisementActivity, then builds that activity from
        // the same intent so its extras carry over.
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
    }

    @Test
    public void appCentreListsPromotedAppsAndOpensTheirStorePageAndThePrivacyUrl() throws Exception {
        responses.put(ADS, new MockResponse().setBody(adJson()));
        AdvertisementActivity centre = openAppCentre();
        RecyclerView list = centre.findViewById(R.id.rvAdvertise);
        // The list fills asynchronously, so the test waits for three rows before reading names.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Demo Notes", text(list.getChildAt(0), R.id.tvAdvAppName));
        assertEquals("Demo Battery", text(list.getChildAt(2), R.id.tvAdvAppName));

        // Tapping the second app's download opens its ad dialog. Its action must open that app's
        // store page and leave the dialog closed, which matches showActionDialog dismissing before
        // it acts.
        click(list.getChildAt(1).findViewById(R.id.tvBtnDownLoad));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Demo Scanner", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        click(dialog.findViewById(R.id.btnDialogAction));
        Intent store = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.scanner", store.getDataString());
        assertFalse(dialog.isShowing());

        // The ads-by row must open PrivacyPolicyActivity with the privacy page in the url extra.
        click(centre.findViewById(R.id.rlAdsbyAdtorque));
        Intent policy = shadowOf(centre).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://promo.example/privacy.html", policy.getStringExtra("url"));
    }

    @Test
    public void appCentreShowsStoreErrorWhenTheAdServerFailsOrReportsAnError() throws Exception {
        // An HTTP 500 and a body flagged isError must both end in the same empty state.
        for (MockResponse failure : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"isError\":true}")}) {
            responses.put(ADS, failure);
            AdvertisementActivity centre = openAppCentre();
            // The failure arrives asynchronously, so the test waits on the empty view's title.
            waitFor(() -> "Store Error".equals(text(centre, R.id.tvEmptyTitle)));
            assertEquals(View.VISIBLE, centre.findViewById(R.id.llEmptyViewMain).getVisibility());
            assertEquals(0, ((RecyclerView) centre.findViewById(R.id.rvAdvertise)).getChildCount());
        }
    }

    @Test
    public void adFreeUserGetsTheRateDialogInsteadOfTheAppCentre() {
        // With ads removed, the same button must start nothing and show the rate dialog instead.
        pref().setValue("REMOVE_ADS_KEY", true);
        MainActivity main = startMain();
        click(main.findViewById(R.id.ivAppCenter));
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_rate_title),
                ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
    }

    /** Starts the main screen with a changed status and follows it to DemoActivity. */
    private DemoActivity openDemo(String buttonText) throws Exception {
        // Flips isStatusChanged and swaps in the button text; both replacements depend on those
        // exact substrings being in the stub.
        responses.put(ADS, new MockResponse().setBody(adJson()
                .replace("\"isStatusChanged\":false", "\"isStatusChanged\":true")
                .replace("Get it##Open store", buttonText)));
        MainActivity main = startMain();
        // The main screen finishes itself once the changed-status reply arrives.
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DemoActivity.class, next).setup().get();
    }

    @Test
    public void changedStatusReplacesTheMainScreenWithTheDemoScreenLeadingToTheStore() throws Exception {
        DemoActivity demo = openDemo("Get it##Open store");
        // Text in two parts split at ## puts the first part in tvName and the second in
        // tvNavigate.
        assertEquals("A newer edition of this app is available in the store.", text(demo, R.id.tvDescription));
        assertEquals("Get it", text(demo, R.id.tvName));
        assertEquals("Open store", text(demo, R.id.tvNavigate));

        click(demo.findViewById(R.id.llAllApps));
        Intent store = shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.demo", store.getDataString());

        demo.onBackPressed();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void demoButtonTextNotInTwoPartsGoesWholeToTheButton() throws Exception {
        // A missing second part, an empty second part and three parts all count as not two parts,
        // so the whole text goes to tvNavigate.
        for (String buttonText : new String[]{"Open store", "Shop##", "A##B##C"}) {
            DemoActivity demo = openDemo(buttonText);
            assertEquals(buttonText, "", text(demo, R.id.tvName));
            assertEquals(buttonText, text(demo, R.id.tvNavigate));
        }
    }

    private ServerListActivity startBookmarks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerListActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_extra_show_bookmarks), true);
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
        // Waits for the dialog shown at startup to close before the test goes on.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void afterConsentTheMainScreenShowsANativeAdAndTheServerListABanner() throws Exception {
        // Consent alone, without ad removal, must make both ad slots visible and filled.
        pref().setValue("ADS_CONSENT_SET_KEY", true);
        ViewGroup nativeAd = startMain().findViewById(R.id.flNativeAd);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertTrue(nativeAd.getChildCount() > 0);

        ViewGroup banner = startBookmarks().findViewById(R.id.rlAds);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildCount() > 0);
    }

    @Test
    public void adsStayHiddenWithoutConsentOrWhenAdFree() throws Exception {
        // Covers no consent with ads on, and consent with ads removed; both must leave the ad
        // slots empty and hidden.
        boolean[][] cases = {{false, false}, {true, true}}; // consent, ad-free
        for (boolean[] c : cases) {
            pref().setValue("ADS_CONSENT_SET_KEY", c[0]);
            pref().setValue("REMOVE_ADS_KEY", c[1]);
            for (ViewGroup ad : new ViewGroup[]{startMain().findViewById(R.id.flNativeAd),
                    startBookmarks().findViewById(R.id.rlAds)}) {
                assertEquals(View.GONE, ad.getVisibility());
                assertEquals(0, ad.getChildCount());
            }
        }
    }

    @Test
    public void countryListInterstitialShowsOnBackOnlyWithConsent() throws Exception {
        for (boolean consent : new boolean[]{true, false}) {
            pref().setValue("ADS_CONSENT_SET_KEY", consent);
            CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class).setup().get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Dialog count before back is pressed; with consent the interstitial adds exactly one
            // shown dialog.
            int shown = ShadowDialog.getShownDialogs().size();

            countries.onBackPressed();
            // Idling the main looper lets any posted interstitial show before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(countries.isFinishing());
            assertEquals("consent " + consent, consent ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
            if (consent) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }
}
