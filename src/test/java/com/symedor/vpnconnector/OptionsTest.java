/*
 * Drives the options drawer, the start-up update check and the consent flow under Robolectric.
 * Each test checks what a menu entry shows, which activity it starts and which HTTP requests reach
 * the mock server. Most tests reach the main screen through startMain and then openOptions,
 * starting from the answers set up in answerConsentAndIp. Results are read from shadow toasts,
 * dialogs and started intents. Network work finishes on other threads, so tests poll with waitFor
 * or take recorded requests in order with request. They run the main looper with idle or
 * finishAnimations before checking views, and the installer package and saved preference flags
 * decide which entries appear.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.symedor.vpnconnector.activities.ExitActivity;
import com.symedor.vpnconnector.activities.LicenseDetailActivity;
import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.PrivacyPolicyActivity;
import com.symedor.vpnconnector.activities.SplashActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends AppTestBase {

    private static final String PKG = "com.symedor.vpnconnector";
    /**
     * Host, port, path and query of the consent lookup without a scheme, the same form that key
     * produces from a recorded request, so request can match it by prefix.
     */
    private static final String CONSENT = "policy.example:8081/consent/privacy-policy?packageName=" + PKG;
    /**
     * Store listing page the update check downloads; tests that register no answer for it expect
     * the check to report failure.
     */
    private static final String LISTING = "play.google.com/store/apps/details?id=" + PKG;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so the consent lookup, the public-address lookup and the consent save
     * all succeed; tests add any other answers they need after this.
     */
    @Before
    public void answerConsentAndIp() {
        // The urlPp field of this body is the address that privacy-policy clicks hand to
        // PrivacyPolicyActivity as its url extra.
        responses.put(CONSENT, new MockResponse().setBody(
                "{\"status\":true,\"message\":\"ok\",\"data\":{\"account\":{\"urlPp\":\"http://policy.example:8081/pp.html\"}}}"));
        responses.put("api.ipify.org/?format=json", new MockResponse().setBody("{\"ip\":\"203.0.113.7\"}"));
        responses.put("policy.example:8081/consent/policy-button",
                new MockResponse().setBody("{\"status\":true,\"message\":\"saved\"}"));
        // the list was synced before, so the main screen does not download it
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
    }

    @Test
    public void drawerOpensAndClosesOptionsAndStoreOnlyEntriesStayHiddenOnOtherInstalls() {
        // The EEA flag is set so the hidden consent entry below is explained by the install source
        // alone, not by a missing region.
        pref().setValue("EEA_USER", true);
        MainActivity main = startMain(false);
        View options = main.findViewById(R.id.llOptions);
        assertEquals(View.GONE, options.getVisibility());

        // The drawer icon toggles the panel; finishAnimations advances the clock so the show or
        // hide animation ends before visibility is read.
        main.findViewById(R.id.ivDrawer).performClick();
        finishAnimations();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llShareApp).getVisibility());
        // not a store install: no consent and no purchase, even for an EEA user
        assertEquals(View.GONE, main.findViewById(R.id.llConsent).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llInApp).getVisibility());

        main.findViewById(R.id.ivDrawer).performClick();
        finishAnimations();
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void shareAppOpensChooserWithShareMessage() {
        MainActivity main = openOptions(startMain(false));
        main.findViewById(R.id.llShareApp).performClick();

        // The share entry wraps its send intent in a chooser, so the message text is read from the
        // chooser's EXTRA_INTENT, not from the chooser itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.share_app_message)));
        assertTrue(text, text.contains("details?id=" + PKG));
    }

    @Test
    public void rateAppDialogOpensStorePage() {
        MainActivity main = openOptions(startMain(false));
        main.findViewById(R.id.llRateApp).performClick();

        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.dialog_rate_title),
                ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnDialogAction).performClick();
        // The action button both dismisses the rate dialog and starts the store page view.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + PKG));
    }

    @Test
    public void privacyPolicyAsksConsentServerThenOpensPolicyScreen() throws Exception {
        MainActivity main = openOptions(startMain(false));
        main.findViewById(R.id.llPrivacyPolicy).performClick();

        // The consent lookup answers off the main thread, so the test polls for a started activity
        // instead of checking right after the click.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://policy.example:8081/pp.html", policy.getStringExtra("url"));
        // Confirms the policy address came from a GET to the consent endpoint rather than from a
        // stored value.
        assertEquals("GET", request(CONSENT).getMethod());
    }

    @Test
    public void privacyPolicyOfflineShowsNoInternetDialogAndAsksNoServer() throws Exception {
        MainActivity main = openOptions(startMain(false));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.llPrivacyPolicy).performClick();
        idle();

        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.dialog_no_internet), message.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Drains every request already recorded, waiting zero seconds, and fails if any went to
        // the consent host; requests made at start-up to other hosts are allowed.
        for (RecordedRequest r = server.takeRequest(0, TimeUnit.SECONDS); r != null; r = server.takeRequest(0, TimeUnit.SECONDS)) {
            assertFalse(key(r), key(r).startsWith("policy.example"));
        }
    }

    @Test
    public void licenceAndCreditsListsTheLibraries() {
        MainActivity main = openOptions(startMain(false));
        main.findViewById(R.id.llLicenseAndCredits).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The licence screen is built from the very intent the click started, so any extras it
        // needs arrive as the app sets them.
        LicenseDetailActivity licence = Robolectric.buildActivity(LicenseDetailActivity.class, next).setup().get();
        ListView list = licence.findViewById(R.id.lvLicense);
        String[] libraries = licence.getResources().getStringArray(R.array.library_licenses);
        assertTrue(libraries.length > 0);
        assertEquals(libraries.length, list.getCount());
        // Comparing the first row with the first array entry shows the list keeps the resource
        // array's order.
        assertEquals(libraries[0], ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void checkForUpdateReportsFailureUpToDateOrNewerVersion() throws Exception {
        MainActivity main = startMain(false);

        // no listing: the check failed
        clickCheckUpdate(main);
        waitFor(() -> main.getString(R.string.dialog_update_check_failed).equals(ShadowToast.getTextOfLatestToast()));
        // the start-up check and this one are both answered before the listing changes
        request(LISTING);
        request(LISTING);

        // With this listing the app reports up to date and shows no dialog, while the later
        // listing with version code 2 and name 9.9 makes it show the update dialog naming 9.9.
        responses.put(LISTING, listing("1.0", 1));
        clickCheckUpdate(main);
        waitFor(() -> main.getString(R.string.dialog_up_to_date).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        responses.put(LISTING, listing("9.9", 2));
        clickCheckUpdate(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.dialog_update_message, "9.9"),
                ((TextView) latestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void newerStoreVersionAtStartOffersUpdateThatOpensStorePage() throws Exception {
        // The listing is registered before start so the start-up check itself finds a newer
        // version, with no click.
        responses.put(LISTING, listing("2.0", 2));
        MainActivity main = startMain(false);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.dialog_update_title),
                ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnDialogAction).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + PKG));
        // Opening the store from the start-up update dialog also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void buyAdFreeRemovesAdsOnlyWhenBillingAnswersPaid() {
        pref().setValue("EEA_USER", true);
        // A store install with saved consent and the EEA flag shows both the purchase and the
        // consent entries.
        MainActivity main = openOptions(startMain(true));
        View inApp = main.findViewById(R.id.llInApp);
        assertEquals(View.VISIBLE, inApp.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConsent).getVisibility());

        // the billing service answers unpaid
        buyFromPurchaseDialog(main);
        assertEquals(main.getString(R.string.msg_purchase_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(pref().getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, inApp.getVisibility());

        // After this grant for the remove_ads item, the same purchase flow reports success.
        PlayBillingStandIn.grantForTest("remove_ads");
        // openOptions toggles the panel and asserts it is visible, so this call passing shows the
        // first purchase attempt left the panel closed.
        openOptions(main);
        buyFromPurchaseDialog(main);
        assertEquals(main.getString(R.string.msg_purchase_done), ShadowToast.getTextOfLatestToast());
        assertTrue(pref().getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.GONE, inApp.getVisibility());
        // Once ads are removed, the consent entry is hidden along with the purchase entry.
        assertEquals(View.GONE, main.findViewById(R.id.llConsent).getVisibility());
    }

    @Test
    public void eeaStoreUserIsAskedForConsentAtStartAndAgainFromOptions() throws Exception {
        responses.put("ip-api.com/json/203.0.113.7", new MockResponse().setBody(
                "{\"status\":\"success\",\"country\":\"Germany\",\"countryCode\":\"DE\"}"));
        setStoreInstall();
        // This store install has no saved consent, so the splash screen must run the whole lookup
        // and stop at the consent dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // request discards unmatched requests as it goes, so these three calls also check the
        // order: consent lookup, then public-address lookup, then country lookup for that address.
        assertEquals("GET", request(CONSENT).getMethod());
        assertEquals("GET", request("api.ipify.org/?format=json").getMethod());
        assertEquals("GET", request("ip-api.com/json/203.0.113.7").getMethod());
        AlertDialog consent = latestDialog();
        // At start the consent dialog cannot be cancelled, and the splash screen starts nothing
        // until it is answered.
        assertFalse(shadowOf(consent).isCancelable());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The positive button is the personalised choice, as the posted body below shows.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        RecordedRequest posted = request("policy.example:8081/consent/policy-button");
        assertEquals("POST", posted.getMethod());
        String body = posted.getBody().readUtf8();
        // The saved consent carries both the personalised choice and the app's package name.
        assertTrue(body, body.contains("\"personalised\":true") && body.contains(PKG));
        assertTrue(pref().getValue("ADS_CONSENT_SET_KEY", false));
        assertTrue(pref().getValue("EEA_USER", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = openOptions(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConsent).getVisibility());
        main.findViewById(R.id.llConsent).performClick();
        // Waits for a dialog other than the start-up one, since getLatestDialog still returns the
        // earlier consent dialog until a new one is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != consent);
        AlertDialog again = latestDialog();
        assertTrue(again.isShowing());
        // Opened from the options panel, the consent dialog can be cancelled, unlike at start.
        assertTrue(shadowOf(again).isCancelable());
    }

    @Test
    public void nonEeaStoreUserGetsConsentWithoutDialog() throws Exception {
        responses.put("ip-api.com/json/203.0.113.7", new MockResponse().setBody(
                "{\"status\":\"success\",\"country\":\"United States\",\"countryCode\":\"US\"}"));
        setStoreInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Outside the EEA no dialog is shown, so the splash screen finishes on its own once the
        // country lookup answers.
        waitFor(splash::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(pref().getValue("ADS_CONSENT_SET_KEY", false));
        // Reading with default true makes the check prove that false was stored, not just absent.
        assertFalse(pref().getValue("EEA_USER", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.llConsent).getVisibility());
    }

    @Test
    public void backClosesOptionsFirstThenAsksToExit() {
        MainActivity main = openOptions(startMain(false));
        // While the panel is open, back only closes it and starts nothing.
        main.onBackPressed();
        finishAnimations();
        assertEquals(View.GONE, main.findViewById(R.id.llOptions).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // ExitActivity shows its yes/no dialog during setup, so latestDialog reads it straight
        // away.
        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals(yes.getString(R.string.msg_exit_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(yes.getString(R.string.lbl_yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(yes.isFinishing());

        // A second ExitActivity from the same intent tests the No button separately; both answers
        // end with the exit screen finishing.
        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        dialog = latestDialog();
        assertEquals(no.getString(R.string.lbl_no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(no.isFinishing());
    }

    private void setStoreInstall() {
        // Sets the store's package as installer of this app, which the app reads to treat the
        // install as from the store.
        app.getPackageManager().setInstallerPackageName(PKG, "com.android.vending");
    }

    /** Starts the app at its launcher; a store user here gave consent before. */
    private MainActivity startMain(boolean storeInstall) {
        // Store installs get saved consent first so the splash screen goes straight on instead of
        // stopping at the consent dialog.
        if (storeInstall) {
            setStoreInstall();
            pref().setValue("ADS_CONSENT_SET_KEY", true);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the main screen during setup here, so its intent can be read
        // without waiting.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private MainActivity openOptions(MainActivity main) {
        main.findViewById(R.id.ivDrawer).performClick();
        finishAnimations();
        // Fails at once if the click closed the panel instead, which happens when it was already
        // open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llOptions).getVisibility());
        return main;
    }

    private void clickCheckUpdate(MainActivity main) {
        // Goes through openOptions each time because the panel has to be open for the entry to be
        // clickable.
        openOptions(main).findViewById(R.id.llCheckUpdate).performClick();
    }

    private void buyFromPurchaseDialog(MainActivity main) {
        main.findViewById(R.id.llInApp).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.dialog_purchase_title),
                ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnDialogAction).performClick();
        // Lets the panel's hide animation and toasts settle before the caller checks visibility
        // and toast text.
        finishAnimations();
    }

    private static MockResponse listing(String versionName, int versionCode) {
        // Builds a minimal listing page with the version name inside a softwareVersion element,
        // padded with spaces, and the code in a versionCode meta; listing("9.9", 2) puts " 9.9 "
        // and content "2".
        return new MockResponse().setBody("<html><body><div itemprop=\"softwareVersion\"> " + versionName
                + " </div><meta itemprop=\"versionCode\" content=\"" + versionCode + "\"></body></html>");
    }

    /** Takes the recorded requests until one for this host and path (a prefix) comes. */
    private RecordedRequest request(String hostPath) throws InterruptedException {
        while (true) {
            // Each wait lasts up to ten seconds; a null means no further request came, which fails
            // the test with the host and path that was expected.
            RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no request for " + hostPath, r);
            if (key(r).startsWith(hostPath)) {
                return r;
            }
        }
    }

    private static String key(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1].replaceFirst("^http://", "");
    }

    private static AlertDialog latestDialog() {
        // Casts to the support AlertDialog because the app's dialogs are expected to be of that
        // type; a dialog of another type fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, enough for
        // click handlers but not for delayed work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishAnimations() {
        // Moves the main looper clock two seconds ahead, running delayed tasks such as animation
        // steps that end within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
