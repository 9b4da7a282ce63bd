/*
 * Lists countries read from the server database, lets the user filter them and opens the server
 * list of the chosen one. setupViews loads the native ad, initialises flags, wires the search box
 * and starts CountriesLoadTask on the thread pool. The task shows a blocking progress dialog and
 * reads country summaries on a worker thread, dropping any without a countryMap entry. Back on the
 * main thread it builds and attaches the adapter, then dismisses the dialog. The countries field
 * keeps the full loaded list, so clearing the search can restore it. Ads load only when the stored
 * consent flag is set, and leaving through back first shows an interstitial.
 */
package com.symedor.vpnconnector.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.adapter.CountryAdapter;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.AdUtils;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;
import com.symedor.vpnconnector.utils.view.CustomRecyclerView;
import com.symedor.vpnconnector.utils.view.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CountryListActivity extends BaseActivity implements ActivityCallbacks {

    /**
     * Tag passed to ErrorLogger when filtering fails.
     */
    private String logTag = "CountryListActivity";

    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;

    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;

    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.edtSearch)
    AppCompatEditText edtSearch;

    @BindView(R.id.ivClear)
    AppCompatImageView ivClear;

    @BindView(R.id.rvCountry)
    CustomRecyclerView rvCountry;

    @BindView(R.id.ivEmptyImage)
    AppCompatImageView ivEmptyImage;

    @BindView(R.id.pbLoader)
    ProgressBar pbLoader;

    @BindView(R.id.tvEmptyTitle)
    AppCompatTextView tvEmptyTitle;

    @BindView(R.id.tvEmptyDescription)
    AppCompatTextView tvEmptyDescription;

    @BindView(R.id.btnEmpty)
    AppCompatButton btnEmpty;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    @BindView(R.id.rlSearch)
    RelativeLayout rlSearch;

    @BindView(R.id.llSave)
    LinearLayout llSave;

    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;

    /**
     * The full unfiltered list. The task result replaces it, and it is handed back to the adapter
     * whenever the search text becomes empty.
     */
    List<Server> countries = new ArrayList<>();
    /**
     * Created in onCountriesLoaded; the search watcher relies on it having been set.
     */
    CountryAdapter adapter;

    private ProgressDialog progressDialog;
    /**
     * True until the first non-blank query, which attaches and fills the empty view once.
     */
    private boolean firstSearch = true;
    /**
     * Time of the last accepted country tap on the elapsedRealtime clock, used to ignore taps that
     * come within 1500 ms of it.
     */
    private long lastClickTime = 0;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_countrylist;
    }

    @Override
    public void refreshAds() {
        loadNativeAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads the toolbar by the status bar height so its content sits below it.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        setupViews();
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return this;
    }

    private void setupViews() {
        loadNativeAd();
        FlagUtils.init(this);

        tvToolbarTitle.setText(getString(R.string.lbl_countries));

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Only non-empty text is filtered. Any exception from filtering is logged and
                    // the watcher carries on with the visibility updates below.
                    if (s.length() != 0) {
                        adapter.getFilter().filter(s.toString());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(logTag, e);
                }
                // Clearing the field hides the clear icon and restores the full unfiltered list.
                if (s.length() == 0) {
                    ivClear.setVisibility(View.GONE);
                    adapter.setCountries(countries);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                // Example: typing "  " leaves firstSearch true because trimming makes it empty;
                // typing "fr" sets it false and sets up the empty view once.
                if (firstSearch && s.toString().trim().length() > 0) {
                    firstSearch = false;
                    updateEmptyView();
                }
            }
        });

        // Runs on the shared thread pool rather than the default serial executor, so the database
        // read neither blocks the main thread nor waits behind other serial tasks.
        new CountriesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Attaches the empty view and chooses between two no-countries messages based on the stored
     * IS_VPN_LIST_SAVED_IN_DB flag, which defaults to false.
     */
    private void updateEmptyView() {
        rvCountry.setEmptyView(llEmptyViewMain);

        if (AppPref.getInstance(this).getValue("IS_VPN_LIST_SAVED_IN_DB", false)) {
            rvCountry.showEmptyMessage(getString(R.string.msg_no_countries_found), false);
        } else {
            rvCountry.showEmptyMessage(getString(R.string.msg_no_countries_found_sync_vpn_list), false);
        }
    }

    @OnClick({R.id.ivEnd, R.id.ivClear})
    public void onViewClicked(View view) {
        // ivEnd acts like the back key, including the interstitial in onBackPressed. ivClear
        // empties the search text, and the watcher turns that into a full-list reset.
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
            case R.id.ivClear:
                edtSearch.setText("");
                break;
        }
    }

    /**
     * Loads the country list off the main thread, between a progress dialog shown in onPreExecute
     * and the UI setup in onPostExecute.
     */
    public class CountriesLoadTask extends AsyncTask<Void, Void, List<Server>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.please_wait));
        }

        @Override
        protected List<Server> doInBackground(Void... voids) {
            // Runs on the worker thread, so no views may be touched here.
            return loadCountriesFromDb(voids);
        }

        @Override
        protected void onPostExecute(List<Server> result) {
            // Runs on the main thread once the database read finishes.
            onCountriesLoaded(result);
        }

        protected List<Server> loadCountriesFromDb(Void... voids) {
            List<Server> servers = AppDatabase.getInstance(CountryListActivity.this).serverDao().getCountrySummaries();
            // Entries are removed through the iterator, because removing from the list inside a
            // for-each loop would throw ConcurrentModificationException.
            Iterator<Server> iterator = servers.iterator();
            while (iterator.hasNext()) {
                Server server = iterator.next();
                // Drop countries that have no entry in the country map
                if (countryMap.get(server.getCountryShort()) == null) {
                    iterator.remove();
                }
            }
            return servers;
        }

        protected void onCountriesLoaded(List<Server> result) {
            super.onPostExecute(result);
            // Skips all UI work when the activity is already finishing.
            if (!isFinishing()) {
                countries = result;
                adapter = new CountryAdapter(CountryListActivity.this, countries) {
                    @Override
                    protected void onCountrySelected(int position, Server entry) {
                        // Example: after an accepted tap at 9000 ms, a tap at 10000 ms is ignored,
                        // while one at 10600 ms (1600 ms later) opens the server list.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return;
                        lastClickTime = SystemClock.elapsedRealtime();

                        Intent intent = new Intent(CountryListActivity.this, ServerListActivity.class);
                        // The chosen Server travels under its class's canonical name as the key,
                        // and the result returns with request code 2.
                        intent.putExtra(Server.class.getCanonicalName(), entry);
                        startActivityForResult(intent, 2);
                    }
                };
                rvCountry.setVisibility(View.VISIBLE);

                // The search bar is hidden only for a non-null empty result; a null or non-empty
                // result shows it.
                if (countries != null && countries.isEmpty()) {
                    rlSearch.setVisibility(View.GONE);
                } else {
                    rlSearch.setVisibility(View.VISIBLE);
                    AppPref appPref = AppPref.getInstance(CountryListActivity.this);
                    // The alert appears on the first non-empty load only: the flag defaults to
                    // true and is set to false right after the dialog is shown.
                    if (appPref.getValue("isCountryListOpenedFirstTime", true)) {
                        showFirstTimeAlert();
                        appPref.setValue("isCountryListOpenedFirstTime", false);
                    }
                }

                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        rvCountry.getContext(),
                        DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(CountryListActivity.this,
                        R.drawable.drawable_country_divider));
                rvCountry.addItemDecoration(dividerItemDecoration);

                rvCountry.setAdapter(adapter);
                // Attaches the empty view so an empty result shows a message instead of a blank
                // list.
                updateEmptyView();
                dismissProgress();
            }
        }
    }

    private void showFirstTimeAlert() {
        // The negative button text is empty and both handlers do nothing, so the dialog only
        // informs the user.
        DialogUtils.showDialog(CountryListActivity.this,
                getString(R.string.lbl_alert),
                getString(R.string.msg_server_list_by_volunteers),
                getString(R.string.ok),
                "",
                false,
                CountryListActivity::onAlertPositive,
                CountryListActivity::onAlertNegative);
    }

    private static void onAlertPositive(DialogInterface dialogInterface, int i) {
    }

    private static void onAlertNegative(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void onBackPressed() {
        // Shown before the activity finishes, on both the back key and the ivEnd tap.
        AdUtils.showInterstitialAd(this);
        super.onBackPressed();
    }

    private void dismissProgress() {
        // Null only when showProgress never ran.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showProgress(String message) {
        // Each call creates a new dialog and overwrites the reference, so dismissProgress closes
        // only the latest one.
        progressDialog = new ProgressDialog(CountryListActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void loadNativeAd() {
        // Without the stored consent flag, which defaults to false, the ad container is hidden and
        // no interstitial is loaded for onBackPressed to show.
        boolean ads_consent_given = AppPref.getInstance(CountryListActivity.this)
                .getValue("ADS_CONSENT_SET_KEY", false);
        if (ads_consent_given) {
            NativeAdHelper.showNativeAd(fb_native_ad_container, this);
            AdUtils.loadInterstitialAd(CountryListActivity.this);
        } else {
            fb_native_ad_container.setVisibility(View.GONE);
        }
    }
}
