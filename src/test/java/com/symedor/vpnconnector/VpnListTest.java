/*
 * Tests the VPN list end to end under Robolectric: syncing from the main screen into the database,
 * the CSV parsing and quality rules in FlagUtils.parseServer, the country list with search, a
 * country's server list and the bookmark list. Tests either let the app download a mock CSV or
 * fill the database directly through seed and bookmark, which parse the same CSV lines. Screens
 * load their adapters off the main thread, so openCountries and openServers wait for an adapter
 * before the rows helper lays the list out and returns its rows. Alerts are read back through
 * ShadowDialog, which keeps every dialog shown during the test.
 */
package com.symedor.vpnconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symedor.vpnconnector.activities.CountryListActivity;
import com.symedor.vpnconnector.activities.MainActivity;
import com.symedor.vpnconnector.activities.ServerDetailsActivity;
import com.symedor.vpnconnector.activities.ServerListActivity;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.FlagUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The VPN list: sync from the main screen, the CSV rules, countries, a country's servers and the
 * bookmarks.
 */
public class VpnListTest extends AppTestBase {

    /**
     * Address of the list download; answers registered under it decide what each sync receives.
     */
    private static final String LIST = "https://www.vpngate.net/api/iphone/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Row id given to the next seeded server, so every server in one test gets a distinct id;
     * JUnit makes a new instance per test, so it starts again at 1.
     */
    private long nextId = 1;

    @Test
    public void syncDownloadsTheListAtFirstStartAndOnTheSyncButton() throws Exception {
        responses.put(LIST, new MockResponse().setBody(csv()));
        // a fresh install syncs by itself
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A sync is done only when the success toast has shown and the progress dialog has closed;
        // polling both avoids reading the database mid-write.
        waitFor(() -> main.getString(R.string.msg_synced_successfully).equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pref().getValue("IS_VPN_LIST_SAVED_IN_DB", false));
        // The full fixture file parses to eight server rows; its other lines are headers or the
        // end marker.
        assertEquals(8, storedServers());
        assertEquals("Japan", db().serverDao().findByIp("203.0.113.11").getCountryLong());

        // the sync button replaces the stored list with the one served now
        List<String> lines = csvLines();
        // The first four lines are the two header lines and two server lines, so the next sync
        // serves two servers.
        responses.put(LIST, new MockResponse().setBody(String.join("\n", lines.subList(0, 4))));
        ShadowToast.reset();
        click(main.findViewById(R.id.llSync));
        waitFor(() -> main.getString(R.string.msg_synced_successfully).equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, storedServers());
        // A server present only in the first download is gone, showing a sync replaces the stored
        // list rather than merging into it.
        assertNull(db().serverDao().findByIp("198.51.100.42"));
    }

    @Test
    public void syncErrorsSayFailedAndKeepOrClearTheList() throws Exception {
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        // One stored server lets the test tell whether a failed sync keeps or clears the list.
        seed(csvLines().get(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // HTTP error: "sync failed", the stored list stays
        responses.put(LIST, new MockResponse().setResponseCode(500));
        click(main.findViewById(R.id.llSync));
        // The progress dialog is captured right after the click, before the error can close it, so
        // the wait below can watch that very dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(main.getString(R.string.msg_sync_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedServers());
        assertTrue(pref().getValue("IS_VPN_LIST_SAVED_IN_DB", false));

        // a body without server lines: "sync failed", and the list counts as not synced
        responses.put(LIST, new MockResponse().setBody("*vpn_servers\n" + csvLines().get(1) + "\n*\n"));
        click(main.findViewById(R.id.llSync));
        waitFor(() -> main.getString(R.string.msg_sync_failed).equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        // Reading with default true proves the flag was stored as false by the empty sync.
        assertFalse(pref().getValue("IS_VPN_LIST_SAVED_IN_DB", true));
        assertEquals(0, storedServers());

        // offline: the no-internet alert instead of a download
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main.findViewById(R.id.llSync));
        // The no-internet alert shows right away on the click, with no polling, since no download
        // is started.
        assertEquals(main.getString(R.string.dialog_no_internet), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void parseServerReadsFieldsAndQualityAndSkipsNonServerLines() throws Exception {
        // The third argument becomes the row id, as the 7 read back below shows.
        Server s = FlagUtils.parseServer(csvLines().get(2), 0, 7);
        assertEquals(7, s.getRowId());
        assertEquals("public-vpn-101", s.getHostName());
        assertEquals("203.0.113.11", s.getIp());
        assertEquals("1284530", s.getScore());
        assertEquals("9", s.getPing());
        assertEquals("143862215", s.getSpeed());
        assertEquals("Japan", s.getCountryLong());
        assertEquals("JP", s.getCountryShort());
        assertEquals("87", s.getNumVpnSessions());
        assertEquals("412873", s.getTotalUsers());
        assertEquals("Example Academic Operator", s.getOperator());
        assertTrue(s.getConfigData().startsWith("Y2xpZW50"));
        // Quality 3 for this server's ping of 9 and speed of 143862215 bit/s, both within the good
        // limits traced below.
        assertEquals(3, s.getQuality());

        // ping (ms) and speed (bit/s) -> quality: 3 good, 2 normal, 1 bad, 0 not working
        assertEquals(3, quality("50", "10000000"));
        assertEquals(2, quality("51", "10000000"));
        assertEquals(2, quality("150", "1000000"));
        assertEquals(1, quality("151", "50000000"));
        assertEquals(1, quality("10", "999999"));
        assertEquals(1, quality("-", "50000000"));
        assertEquals(0, quality("10", "0"));
        assertEquals(0, quality("10", ""));

        // Both header lines, the lone "*" end marker, a line with only four fields and an empty
        // string all give null, so callers must skip nulls.
        assertNull(FlagUtils.parseServer(csvLines().get(0), 0, 1));
        assertNull(FlagUtils.parseServer(csvLines().get(1), 0, 1));
        assertNull(FlagUtils.parseServer("*", 0, 1));
        assertNull(FlagUtils.parseServer("public-vpn-1,203.0.113.1,100,9", 0, 1));
        assertNull(FlagUtils.parseServer("", 0, 1));
    }

    @Test
    public void countriesButtonListsKnownCountriesWithServerCounts() throws Exception {
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        seed(csvLines().subList(2, 10).toArray(new String[0]));
        // a code the country map does not know, and a country with no working server
        seed(line("x-1", "192.0.2.1", "9", "50000000", "Nowhere", "XX", "5"),
                line("de-1", "192.0.2.2", "9", "0", "Germany", "DE", "5"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.llCountry));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CountryListActivity.class.getName(), next.getComponent().getClassName());

        CountryListActivity countries = openCountries(next);
        Map<String, String> shown = new HashMap<>();
        for (View row : rows(countries.findViewById(R.id.rvCountry))) {
            shown.put(text(row, R.id.tvCountryName), text(row, R.id.tvCountryCount));
        }
        Map<String, String> expected = new HashMap<>();
        // The counts add up to the eight fixture servers; the XX server and the German server with
        // zero speed leave no row, so an unknown code and a country without a working server are
        // both left out.
        expected.put("Japan", "3");
        expected.put("Korea Republic of", "2");
        expected.put("United States", "2");
        expected.put("Thailand", "1");
        assertEquals(expected, shown);
        // The volunteers alert is counted by its message among all dialogs shown so far, so
        // exactly one must have appeared on this first open.
        assertEquals(1, volunteerAlerts(countries.getString(R.string.msg_server_list_by_volunteers)));

        // the volunteers alert shows on the first open only
        openCountries(new Intent(main, CountryListActivity.class));
        // The count stays at 1 after a second open, so the alert is not shown again.
        assertEquals(1, volunteerAlerts(countries.getString(R.string.msg_server_list_by_volunteers)));
    }

    @Test
    public void countrySearchFiltersByNameOrCodeAndClearRestores() throws Exception {
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        seed(csvLines().subList(2, 10).toArray(new String[0]));
        CountryListActivity countries = openCountries(new Intent(app, CountryListActivity.class));
        RecyclerView rv = countries.findViewById(R.id.rvCountry);
        TextView search = countries.findViewById(R.id.edtSearch);
        View clear = countries.findViewById(R.id.ivClear);

        // "kr" matches Korea by its country code, not by its name.
        search.setText("kr");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Korea Republic of", text(rows(rv).get(0), R.id.tvCountryName));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Spaces around and between words are ignored and each word is matched on its own, so
        // "jap" and "kr" together list Japan and Korea.
        search.setText("  jap   kr ");
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // typed a letter at a time: "jap" lists Japan, the doubled last letter of "japp" lists none
        search.setText("");
        // Appending one letter at a time triggers the search once per keystroke, as typing would.
        for (char letter : "jap".toCharArray()) {
            search.append(String.valueOf(letter));
        }
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Japan", text(rows(rv).get(0), R.id.tvCountryName));
        search.append("p");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // A search with no match shows the empty view with its no-countries message instead of an
        // empty list.
        assertEquals(View.VISIBLE, countries.findViewById(R.id.llEmptyViewMain).getVisibility());
        assertEquals(countries.getString(R.string.msg_no_countries_found), text(countries.getWindow().getDecorView(), R.id.tvEmptyTitle));
        // a blank search lists every country
        search.setText(" ");
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        click(clear);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // Clearing the search restores all four countries and hides both the clear icon and the
        // empty view.
        assertEquals(4, rows(rv).size());
        assertEquals(View.GONE, countries.findViewById(R.id.llEmptyViewMain).getVisibility());
    }

    @Test
    public void emptyCountryListTellsWhetherToSyncAndSkipsTheAlert() throws Exception {
        // Nothing has been synced, so the empty view tells the user to sync and the search bar is
        // hidden.
        CountryListActivity countries = openCountries(new Intent(app, CountryListActivity.class));
        View empty = countries.findViewById(R.id.llEmptyViewMain);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(countries.getString(R.string.msg_no_countries_found_sync_vpn_list), text(empty, R.id.tvEmptyTitle));
        assertEquals(View.GONE, countries.findViewById(R.id.rlSearch).getVisibility());

        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        countries = openCountries(new Intent(app, CountryListActivity.class));
        assertEquals(countries.getString(R.string.msg_no_countries_found),
                text(countries.findViewById(R.id.llEmptyViewMain), R.id.tvEmptyTitle));
        // With the list synced but empty, the message drops the sync hint and the volunteers alert
        // stays unshown.
        assertEquals(0, volunteerAlerts(countries.getString(R.string.msg_server_list_by_volunteers)));

        // the alert waits for the first open that has countries
        seed(csvLines().get(2));
        openCountries(new Intent(app, CountryListActivity.class));
        assertEquals(1, volunteerAlerts(countries.getString(R.string.msg_server_list_by_volunteers)));
    }

    @Test
    public void countryRowOpensItsServersBestFirstAndARowOpensDetails() throws Exception {
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        // These two slower Japan servers are seeded before the fixture servers, so their place at
        // the end of the list is not due to insertion order.
        seed(line("jp-slow", "192.0.2.10", "300", "500000", "Japan", "JP", "11"),
                line("jp-mid", "192.0.2.11", "100", "2000000", "Japan", "JP", "12"));
        seed(csvLines().subList(2, 10).toArray(new String[0]));
        CountryListActivity countries = openCountries(new Intent(app, CountryListActivity.class));
        View japan = null;
        for (View row : rows(countries.findViewById(R.id.rvCountry))) {
            if ("Japan".equals(text(row, R.id.tvCountryName))) {
                japan = row;
            }
        }
        click(japan.findViewById(R.id.rlMain));
        // The country row starts its server list for a result, so it is read as a
        // started-for-result intent.
        ShadowActivity.IntentForResult next = shadowOf(countries).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), next.intent.getComponent().getClassName());

        ServerListActivity list = openServers(next.intent);
        assertEquals("Japan", text(list.getWindow().getDecorView(), R.id.tvToolbarTitle));
        List<View> rows = rows(list.findViewById(R.id.rvServer));
        // Five Japan rows: the three fixture servers first, then jp-mid with quality 2 (ping 100,
        // 2,000,000 bit/s), then jp-slow with quality 1 (ping 300 and under 1,000,000 bit/s).
        assertEquals(5, rows.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(text(rows.get(i), R.id.tvVPNName).startsWith("HOST NAME : public-vpn-"));
        }
        assertEquals("HOST NAME : jp-mid", text(rows.get(3), R.id.tvVPNName));
        assertEquals("IP : 192.0.2.11", text(rows.get(3), R.id.tvIp));
        assertEquals("12", text(rows.get(3), R.id.tvTotalUsers));
        assertEquals("HOST NAME : jp-slow", text(rows.get(4), R.id.tvVPNName));

        click(rows.get(3));
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ServerDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The chosen server is passed as a parcelable extra keyed by the Server class's canonical
        // name.
        assertEquals("192.0.2.11", ((Server) details.getParcelableExtra(Server.class.getCanonicalName())).getIp());
    }

    @Test
    public void bookmarksButtonListsBookmarksAndDeleteAsksFirst() throws Exception {
        pref().setValue("IS_VPN_LIST_SAVED_IN_DB", true);
        // The United States server's bookmark is inserted before the Japan one, yet Japan shows
        // first, so the list does not keep insertion order.
        bookmark(csvLines().get(7));
        bookmark(csvLines().get(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.llBookmarks));
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), next.intent.getComponent().getClassName());

        ServerListActivity list = openServers(next.intent);
        assertEquals(list.getString(R.string.lbl_bookmarks), text(list.getWindow().getDecorView(), R.id.tvToolbarTitle));
        RecyclerView rv = list.findViewById(R.id.rvServer);
        List<View> rows = rows(rv);
        assertEquals(2, rows.size());
        assertEquals("Japan", text(rows.get(0), R.id.tvCountryName));
        assertEquals("HOST NAME : public-vpn-402", text(rows.get(1), R.id.tvVPNNameBookmark));

        // cancel keeps it
        click(rows.get(0).findViewById(R.id.ivDelete));
        answer(DialogInterface.BUTTON_NEGATIVE, list.getString(R.string.msg_bookmark_delete_confirmation));
        // Cancelling leaves both the shown list and the stored bookmarks unchanged.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, db().bookmarkServerDao().getAll().size());

        click(rows.get(0).findViewById(R.id.ivDelete));
        answer(DialogInterface.BUTTON_POSITIVE, list.getString(R.string.msg_bookmark_delete_confirmation));
        assertEquals(1, rv.getAdapter().getItemCount());
        // Confirming removes the Japan bookmark from both the adapter and the database, leaving
        // the United States one.
        assertEquals("United States", text(rows(rv).get(0), R.id.tvCountryName));
        assertEquals(1, db().bookmarkServerDao().getAll().size());
        assertNull(db().bookmarkServerDao().findByIp("203.0.113.11"));
    }

    @Test
    public void bookmarkRowLeavesWhenItsDetailsReturn100() throws Exception {
        bookmark(csvLines().get(2));
        Intent intent = new Intent(app, ServerListActivity.class)
                .putExtra(app.getString(R.string.intent_extra_show_bookmarks), true);
        ServerListActivity list = openServers(intent);
        RecyclerView rv = list.findViewById(R.id.rvServer);

        click(rows(rv).get(0));
        ShadowActivity.IntentForResult details = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ServerDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        // A plain RESULT_OK from the details screen leaves the bookmark row in place.
        shadowOf(list).receiveResult(details.intent, Activity.RESULT_OK, null);
        assertEquals(1, rv.getAdapter().getItemCount());

        click(rows(rv).get(0));
        details = shadowOf(list).getNextStartedActivityForResult();
        // Result code 100 from the details screen removes the row, and with none left the
        // no-bookmarks empty view shows.
        shadowOf(list).receiveResult(details.intent, 100, null);
        assertEquals(0, rv.getAdapter().getItemCount());
        View empty = list.findViewById(R.id.llEmptyViewMain);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.msg_no_bookmarks_found), text(empty, R.id.tvEmptyTitle));
    }

    private CountryListActivity openCountries(Intent intent) throws InterruptedException {
        CountryListActivity activity = Robolectric.buildActivity(CountryListActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvCountry);
        // The adapter is set only after the asynchronous load, so row checks before this would see
        // no adapter.
        waitFor(() -> rv.getAdapter() != null);
        return activity;
    }

    private ServerListActivity openServers(Intent intent) throws InterruptedException {
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvServer);
        waitFor(() -> rv.getAdapter() != null);
        return activity;
    }

    /** Lays the list out and returns its row views in adapter order. */
    private static List<View> rows(RecyclerView rv) {
        // Measures and lays the list out at a fixed 1000 by 5000 pixels so a view holder exists
        // for every position; rows beyond that height would have none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static void answer(int button, String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so a missing confirmation fails here instead of at the
        // count checks.
        assertTrue(dialog.isShowing());
        assertEquals(message, message(dialog));
        dialog.getButton(button).performClick();
        // Runs the button's queued work on the main looper so the adapter and the database are
        // updated before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long volunteerAlerts(String message) {
        // Counts every matching alert shown during the test, across activities, which is how the
        // tests detect a repeated volunteers alert.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && message.equals(message(d))).count();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int quality(String ping, String speed) {
        // Builds a Japan line with the given ping and speed and returns the quality parseServer
        // derives from them.
        return FlagUtils.parseServer(line("h", "192.0.2.1", ping, speed, "Japan", "JP", "1"), 0, 1).getQuality();
    }

    private static String line(String host, String ip, String ping, String speed, String countryLong,
                               String countryShort, String users) {
        // Gives 15 comma-separated fields in the fixture's column order; the users argument lands
        // in the tenth field, which the server row shows as its total users, as jp-mid's "12"
        // shows.
        return host + "," + ip + ",100," + ping + "," + speed + "," + countryLong + "," + countryShort
                + ",1,1000," + users + ",100,2weeks,Operator,,Y2xpZW50";
    }

    private static List<String> csvLines() throws Exception {
        // Reads the fixture from a path relative to the working directory, so tests must run from
        // the module root.
        return Files.readAllLines(Paths.get("stubs/data/vpngate.csv"));
    }

    private static String csv() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/vpngate.csv")), "UTF-8");
    }

    private AppDatabase db() {
        // Same database instance the activities use, so seeded rows are what the screens load.
        return AppDatabase.getInstance(app);
    }

    private void seed(String... lines) {
        for (String line : lines) {
            // Each line must be a server line: a header line parses to null, which is then passed
            // to insert.
            db().serverDao().insert(FlagUtils.parseServer(line, 0, nextId++));
        }
    }

    private void bookmark(String line) {
        // Every bookmark is built from a server with row id 1, so this helper relies on the
        // bookmark copy not keying on that id.
        db().bookmarkServerDao().insert(BookmarkServer.fromServer(FlagUtils.parseServer(line, 0, 1)));
    }

    private int storedServers() {
        // Counts rows straight from the servers table, independent of the DAO; try-with-resources
        // closes the cursor.
        try (Cursor c = db().query("SELECT COUNT(*) FROM servers", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
