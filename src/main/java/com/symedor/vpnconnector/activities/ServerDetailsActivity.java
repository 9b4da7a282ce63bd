/*
 * Shows one VPN server's details (flag, IP, city, ping, speed, sessions and traffic) and lets the
 * user connect to it, disconnect from it, or toggle it as a bookmark. The server comes from the
 * intent's parcelable extra, or from the inherited currentServer when the extra is absent, and
 * handleIntent fills the views both at creation and on onNewIntent. Two broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, deliver VPN status and traffic updates;
 * traffic and level changes are applied only while the shown server is the active one. A connect
 * tap applies the profile, starts a ConnectionWaitTask timeout, marks the server current and
 * requests VPN permission. When the timeout expires without a LEVEL_CONNECTED status, the task
 * either resets the screen or suggests another server.
 */
package com.symedor.vpnconnector.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.dao.BookmarkDao;
import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.AdUtils;
import com.symedor.vpnconnector.utils.ConnectionUtils;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.NetworkIconUtil;
import com.symedor.vpnconnector.utils.TrafficUtils;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;
import com.symedor.vpnconnector.utils.view.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;

import de.blinkt.openvpn.core.VpnStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

/**
 * Hands itself back as the ActivityCallbacks through getActivityCallbacks, and refreshAds re-runs
 * the ad consent check.
 */
public class ServerDetailsActivity extends ServerConnectionBaseActivity implements ActivityCallbacks {

    /**
     * Holds only the connection-in-progress dialog, so dismissAlert can close it when
     * LEVEL_CONNECTED arrives; the try-another-server dialog is not stored here.
     */
    AlertDialog alertDialog = null;
    @BindView(R.id.rlServerParentLayout)
    RelativeLayout rlServerParentLayout;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.ivCountryFlag)
    ImageView ivCountryFlag;
    @BindView(R.id.tvServerIP)
    TextView tvServerIP;
    @BindView(R.id.tvServerPing)
    TextView tvServerPing;
    @BindView(R.id.tvServerSpeed)
    TextView tvServerSpeed;
    @BindView(R.id.tvServerSessions)
    TextView tvServerSessions;
    @BindView(R.id.tvServerStatus)
    TextView tvServerStatus;
    @BindView(R.id.llConnect)
    LinearLayout llConnect;
    @BindView(R.id.tvServerConnect)
    TextView tvServerConnect;

    /**
     * Replaced on every handled intent, and set to null when the intent has no server extra, which
     * triggers the fallback to currentServer.
     */
    private Server serverEntity = null;
    @BindView(R.id.pbServerConnectingProgress)
    ProgressBar pbServerConnectingProgress;
    @BindView(R.id.tvServerTrafficInTotally)
    TextView tvServerTrafficInTotally;
    @BindView(R.id.tvServerTrafficIn)
    TextView tvServerTrafficIn;
    @BindView(R.id.tvServerTrafficOutTotally)
    TextView tvServerTrafficOutTotally;
    @BindView(R.id.tvServerTrafficOut)
    TextView tvServerTrafficOut;
    @BindView(R.id.ivServerImageConnect)
    ImageView ivServerImageConnect;
    /**
     * Set to true only by LEVEL_CONNECTED, and cleared by in-progress levels and by
     * resetConnection; ConnectionWaitTask reads it when its timeout ends.
     */
    private boolean connected = false;
    /**
     * When set, an expired timeout disconnects silently instead of offering another server. It is
     * only overwritten when an intent carries the extra, so the value carries over through
     * onNewIntent.
     */
    private boolean fastConnect;
    /**
     * Never reset, so only the first traffic broadcast of this activity's lifetime shows zero
     * session counters instead of the broadcast values.
     */
    private boolean firstTrafficUpdate = true;
    @BindView(R.id.tvServerCity)
    TextView tvServerCity;
    /**
     * Set when a bookmark is removed and cleared when it is added back; back navigation turns it
     * into result code 100.
     */
    private boolean resultPending = false;
    @BindView(R.id.tvBookmark)
    TextView tvBookmark;
    @BindView(R.id.llBookmark)
    LinearLayout llBookmark;

    private BroadcastReceiver statusReceiver;
    private BroadcastReceiver trafficReceiver;
    /**
     * Holds the most recent timeout task. It is cancelled on disconnect, on back navigation, on
     * connection reset and on permission denial.
     */
    private ConnectionWaitTask connectTask;
    /**
     * Holds the elapsedRealtime of the last accepted connect tap, used for debouncing; setting it
     * to 0 lets the next tap through at once.
     */
    private long lastConnectClick = 0;
    private long lastBookmarkClick = 0;
    /**
     * Read from the intent. onResume uses it to start at most one connection attempt when not
     * already connected to this server, then clears it; LEVEL_CONNECTED also clears it.
     */
    private boolean autoConnect;
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;
    private String TAG = "ServerDetailsActivity";

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_server_details;
    }

    @Override
    public void refreshAds() {
        updateAdVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Top padding equal to the status bar height keeps the toolbar content clear of the status
        // bar.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        // The inherited currentActivity is what FlagUtils.setFlag receives later in handleIntent.
        currentActivity = this;

        NativeAdHelper.loadAd(this);
        // Element 0 of TrafficUtils.getTotalTraffic fills the incoming total and element 1 the
        // outgoing one; both show until a traffic broadcast replaces them.
        final String traffic_in = String.format(getResources().getString(R.string.traffic_in), TrafficUtils.getTotalTraffic().get(0));
        tvServerTrafficInTotally.setText(traffic_in);
        final String traffic_out = String.format(getResources().getString(R.string.traffic_out), TrafficUtils.getTotalTraffic().get(1));
        tvServerTrafficOutTotally.setText(traffic_out);
        resetTrafficStats();

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVpnStatusChanged(intent);
            }
        };
        // Statuses from the OpenVPN service arrive here; this registration must stay paired with
        // the unregisterReceiver call in onDestroy.
        registerReceiver(statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTrafficStats(intent);
            }
        };
        registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        // Every setText on the status label recolours it through this watcher, so callers never
        // set the colour themselves.
        tvServerStatus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateStatusColor();
            }
        });
        // The watcher is already attached, so this first text also applies the red not-connected
        // colour.
        tvServerStatus.setText(R.string.server_not_connected);

        handleIntent(getIntent());
    }

    /**
     * Resolves the server, shows its bookmark state and details, then sets the connect button from
     * isConnectedToThisServer. If neither the intent nor currentServer supplies a server, the
     * screen closes before any view that needs one is touched.
     */
    private void handleIntent(Intent intent) {
        updateAdVisibility();

        readIntentExtras(intent);

        if (serverEntity == null) {
            if (currentServer == null) {
                // The screen leaves through the same back path a user would take, including its
                // result and interstitial steps.
                onBackPressed();
                return;
            }

            serverEntity = currentServer;
        }

        // The lookup matches by IP only; any match shows the filled bookmark.
        Server bookmarkServerEntity = AppDatabase.getInstance(this).bookmarkServerDao().findByIp(serverEntity.getIp());
        if (bookmarkServerEntity != null) {
            setBookmarkState(true);
        } else {
            setBookmarkState(false);
        }

        FlagUtils.setFlag(currentActivity, getResources(), ivCountryFlag, serverEntity.getCountryShort(), getPackageName());
        tvToolbarTitle.setText(serverEntity.getCountryLong());
        tvServerIP.setText(serverEntity.getIp());
        tvServerCity.setText(serverEntity.getCity());
        tvServerSessions.setText(serverEntity.getNumVpnSessions());

        //set image according to connection quality
        String qualityIconName = NetworkIconUtil.getNetworkIconName(serverEntity.getQuality());
        // The icon name is resolved to a drawable id by name at runtime.
        ivServerImageConnect.setImageResource(getResources().getIdentifier(qualityIconName, "drawable", getPackageName()));
        String ping_in_ms = serverEntity.getPing() + " " + getString(R.string.ms);
        tvServerPing.setText(ping_in_ms);

        // The speed string is parsed as a long and divided by 1048576 (2^20), then rounded up
        // to three decimals. For example, "1000000" gives 0.95367… and shows as 0.954, while
        // "5242880" gives 5.0.
        double megabytes = Long.parseLong(serverEntity.getSpeed());
        megabytes = megabytes / 1048576.0;
        megabytes = BigDecimal.valueOf(megabytes).setScale(3, RoundingMode.UP).doubleValue();

        String speed = String.valueOf(megabytes) + " " + getString(R.string.mbps);
        tvServerSpeed.setText(speed);
        // On return to an active connection, this shows the disconnect look and the last log
        // message. Otherwise the connect look also resets the status text and zeroes the session
        // counters.
        if (isConnectedToThisServer()) {
            setConnectButtonState(true);
            tvServerStatus.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        } else {
            setConnectButtonState(false);
        }
    }

    /**
     * The two flags change only when their extras are present. The server extra, keyed by Server's
     * canonical class name, is read unconditionally and becomes null when it is missing.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(getString(R.string.intent_extra_auto_connection))) {
                autoConnect = intent.getBooleanExtra(getString(R.string.intent_extra_auto_connection), false);
            }

            if (intent.hasExtra(getString(R.string.intent_extra_fast_connection))) {
                fastConnect = intent.getBooleanExtra(getString(R.string.intent_extra_fast_connection), false);
            }

            serverEntity = intent.getParcelableExtra(Server.class.getCanonicalName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Ignores every broadcast unless this screen's server is the active one. Session values come
     * from download_session and upload_session, and totals come from download_all and upload_all;
     * each is inserted into a format string.
     */
    private void updateTrafficStats(Intent intent) {
        if (isConnectedToThisServer()) {
            String traffic_in = getString(R.string.lbl_0b);
            String traffic_out = getString(R.string.lbl_0b);

            if (firstTrafficUpdate) {
                firstTrafficUpdate = false;
            } else {
                traffic_in = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_session"));
                traffic_out = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_session"));
            }

            tvServerTrafficIn.setText(traffic_in);
            tvServerTrafficOut.setText(traffic_out);

            traffic_in = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_all"));
            tvServerTrafficInTotally.setText(traffic_in);
            traffic_out = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_all"));
            tvServerTrafficOutTotally.setText(traffic_out);
        }
    }

    private void onVpnStatusChanged(Intent intent) {
        if (isConnectedToThisServer()) {
            // The status extra must name a ConnectionStatus constant, otherwise Enum.valueOf
            // throws IllegalArgumentException.
            updateConnectionLevel(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));
            tvServerStatus.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        }
        String detailstatus = intent.getStringExtra("detailstatus");
        // This check runs whichever server is active. After a 500 ms wait, the connection state is
        // reset and currentServer cleared only if the VPN still reports itself inactive.
        if (detailstatus.equals("NOPROCESS")) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
                if (!VpnStatus.isVPNActive()) {
                    resetConnection();
                }
            } catch (InterruptedException e) {
                ErrorLogger.log(TAG, e);
            }
        }
    }

    /**
     * Status text equal to the success label, ignoring case, turns green; the not-connected label
     * turns red; any other text, such as a progress message, turns amber.
     */
    private void updateStatusColor() {
        String status = tvServerStatus.getText().toString();
        if (status.equalsIgnoreCase(getString(R.string.lbl_success))) {
            tvServerStatus.setTextColor(ContextCompat.getColor(this, R.color.color_green_400));
        } else if (status.equalsIgnoreCase(getString(R.string.server_not_connected))) {
            tvServerStatus.setTextColor(ContextCompat.getColor(this, R.color.color_red_300));
        } else {
            tvServerStatus.setTextColor(ContextCompat.getColor(this, R.color.color_amber_500));
        }
    }

    /**
     * Guards against unbound views and logs any exception instead of throwing.
     */
    private void resetTrafficStats() {
        try {
            if (tvServerTrafficIn != null && tvServerTrafficOut != null) {
                tvServerTrafficIn.setText(getString(R.string.lbl_0b));
                tvServerTrafficOut.setText(getString(R.string.lbl_0b));
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG,e);
        }
    }

    @Override
    public void onBackPressed() {
        // While the spinner shows and the status is not the not-connected label, back navigation
        // is intercepted by a dialog instead of leaving the screen.
        if (pbServerConnectingProgress.getVisibility() == View.VISIBLE && !tvServerStatus.getText().toString().equalsIgnoreCase(getString(R.string.server_not_connected))) {
            showConnectionInProgressDialog();
        } else {
            try {
                if (connectTask != null) {
                    // cancel(true) interrupts the sleep. A cancelled AsyncTask skips
                    // onPostExecute, so no timeout action follows.
                    connectTask.cancel(true);
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, e);
            }

            if (resultPending) {
                // Reports result code 100 when a bookmark was removed while this screen was open.
                setResult(100);
                resultPending = false;
            }

            AdUtils.showInterstitialAd(this);

            super.onBackPressed();
        }
    }

    /**
     * Compares host names of the inherited currentServer and the shown server, and only then asks
     * VpnStatus whether the VPN is active. serverEntity must not be null whenever currentServer is
     * set.
     */
    private boolean isConnectedToThisServer() {
        if (currentServer != null && currentServer.getHostName().equals(serverEntity.getHostName())) {
            return VpnStatus.isVPNActive();
        }

        return false;
    }

    /**
     * LEVEL_CONNECTED marks the connection done, closes the progress dialog, saves the selection
     * and cycles the native ad. LEVEL_NOTCONNECTED shows the connect look. Every other level is
     * treated as in progress.
     */
    private void updateConnectionLevel(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                dismissAlert();
                connected = true;
                autoConnect = false;
                setConnectButtonState(true);
                saveSelectedCountry(false, tvToolbarTitle.getText().toString(), serverEntity);
                NativeAdHelper.showAd(this);
                // The ready ad is shown first, then the next one is loaded.
                NativeAdHelper.loadAd(this);
                break;
            case LEVEL_NOTCONNECTED:
                setConnectButtonState(false);
                break;
            default:
                setConnectButtonState(true);
                connected = false;
                // This must follow setConnectButtonState(true), which hides the spinner.
                pbServerConnectingProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.ivEnd, R.id.llConnect, R.id.llBookmark})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;

            case R.id.llConnect:
                // ignore repeated taps within five seconds
                if (SystemClock.elapsedRealtime() - lastConnectClick < 5000) {
                    return;
                }
                lastConnectClick = SystemClock.elapsedRealtime();

                // Without a network the tap does nothing, yet its timestamp already blocks further
                // taps for five seconds.
                if (isNetworkAvailable()) {
                    if (isConnectedToThisServer()) {
                        try {
                            if (connectTask != null) {
                                connectTask.cancel(true);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(TAG, e);
                        }
                        resetUi();
                        // After a disconnect, a reconnect tap is not held back by the debounce.
                        lastConnectClick = 0;
                    } else {
                        startConnecting();
                    }
                }
                break;

            case R.id.llBookmark:
                // Bookmark taps less than 500 ms apart are ignored.
                if (SystemClock.elapsedRealtime() - lastBookmarkClick < 500) {
                    return;
                }
                lastBookmarkClick = SystemClock.elapsedRealtime();

                BookmarkDao bookmarkDao = AppDatabase.getInstance(this).bookmarkServerDao();
                Server bookmarkServer = bookmarkDao.findByIp(serverEntity.getIp());
                if (bookmarkServer != null) {
                    // The entry is found by IP but deleted by both IP and country code.
                    bookmarkDao.deleteByIpAndCountry(serverEntity.getIp(), serverEntity.getCountryShort());
                    resultPending = true;
                    setBookmarkState(false);
                } else {
                    bookmarkDao.insert(BookmarkServer.fromServer(serverEntity));
                    setBookmarkState(true);
                    // Adding the bookmark back cancels the pending removal result, so back
                    // navigation then sets no result code.
                    if (resultPending) {
                        resultPending = false;
                    }
                }
                break;
        }
    }

    /**
     * On success, setConnectButtonState(true) hides the spinner again, and the spinner returns
     * when an in-progress status broadcast arrives. If the profile cannot be applied, the spinner
     * is hidden and an error message is shown instead.
     */
    private void startConnecting() {
        pbServerConnectingProgress.setVisibility(View.VISIBLE);
        if (applyVpnConfig(serverEntity)) {
            // Each attempt gets a new task, and connectTask refers only to the latest one.
            connectTask = new ConnectionWaitTask(this);
            connectTask.execute();
            setConnectButtonState(true);
            saveAndConnect();
        } else {
            pbServerConnectingProgress.setVisibility(View.GONE);
            showMessage(getString(R.string.server_error_loading_profile), true);
        }
    }

    /**
     * Zeroes the counters, shows the connect look and then calls the inherited disconnectVpn.
     */
    private void resetUi() {
        resetTrafficStats();
        setConnectButtonState(false);
        disconnectVpn();
    }

    /**
     * Bookmarked servers get the filled icon, white text and a blue background. Others get the
     * outline icon, primary-colour text and a translucent black background.
     */
    private void setBookmarkState(boolean isBookmarked) {
        Drawable vector;
        if (isBookmarked) {
            vector = getResources().getDrawable(R.drawable.ic_bookmark_fill);
            tvBookmark.setCompoundDrawablesWithIntrinsicBounds(vector, null, null, null);
            tvBookmark.setTextColor(ContextCompat.getColor(this, R.color.white));
            llBookmark.setBackground(getResources().getDrawable(R.drawable.drawable_button_rounded_blue));
        } else {
            vector = getResources().getDrawable(R.drawable.ic_bookmark);
            tvBookmark.setCompoundDrawablesWithIntrinsicBounds(vector, null, null, null);
            tvBookmark.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            llBookmark.setBackground(getResources().getDrawable(R.drawable.drawable_button_rounded_black_with_opacity));
        }
    }

    /**
     * true gives the disconnect look and hides the spinner. false gives the connect look, resets
     * the status to not-connected (turning it red through the watcher) and zeroes the session
     * counters. Null checks cover views that are not bound.
     */
    private void setConnectButtonState(boolean isConnected) {
        String text;
        Drawable vector;
        int color;
        if (isConnected) {
            pbServerConnectingProgress.setVisibility(View.GONE);
            text = getString(R.string.lbl_disconnect);
            vector = getResources().getDrawable(R.drawable.ic_connect_fill);
            color = ContextCompat.getColor(this, R.color.white);
            if (llConnect != null) {
                llConnect.setBackground(getResources().getDrawable(R.drawable.drawable_button_rounded_blue));
            }
        } else {
            if (tvServerStatus != null) {
                tvServerStatus.setText(R.string.server_not_connected);
            }
            resetTrafficStats();
            text = getString(R.string.server_btn_connect);
            vector = getResources().getDrawable(R.drawable.ic_connect);
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            if (llConnect != null) {
                llConnect.setBackground(getResources().getDrawable(R.drawable.drawable_button_rounded_black_with_opacity));
            }
        }

        try {
            if (tvServerConnect != null) {
                tvServerConnect.setText(text);
                tvServerConnect.setTextColor(color);
                tvServerConnect.setCompoundDrawablesWithIntrinsicBounds(vector, null, null, null);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, e);
        }
    }

    /**
     * Clearing currentServer last makes isConnectedToThisServer return false from here on, so
     * later status and traffic broadcasts stop updating this screen.
     */
    private void resetConnection() {
        this.connected = false;
        try {
            if (connectTask != null) {
                connectTask.cancel(true);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, e);
        }

        pbServerConnectingProgress.setVisibility(View.GONE);
        tvServerStatus.setText(getString(R.string.server_not_connected));
        setConnectButtonState(false);
        currentServer = null;
    }


    /**
     * currentServer must be set before the permission request, because status broadcasts reach
     * this screen only after isConnectedToThisServer matches it.
     */
    private void saveAndConnect() {
        currentServer = serverEntity;
        requestVpnPermission();
    }

    /**
     * Refreshes the city label. onResume asks for the city through queryCityInfoFor whenever it is
     * missing.
     */
    @Override
    protected void onCityInfoSaved() {
        ((TextView) findViewById(R.id.tvServerCity)).setText(serverEntity.getCity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serverEntity != null && serverEntity.getCity() == null) {
            queryCityInfoFor(serverEntity);
        }

        // A match by IP with the current server refreshes the options menu.
        if (currentServer != null && serverEntity != null && serverEntity.getIp().equals(currentServer.getIp())) {
            invalidateOptionsMenu();
        }

        // When connected, waits 500 ms and checks again; if the VPN dropped in between, the screen
        // is reset and currentServer cleared.
        if (isConnectedToThisServer()) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                ErrorLogger.log(TAG, e);
            }
            if (!isConnectedToThisServer()) {
                currentServer = null;
                setConnectButtonState(false);
                tvServerStatus.setText(R.string.server_not_connected);
            }
        } else {
            setConnectButtonState(false);
            if (autoConnect) {
                startConnecting();
            }
        }
        // Cleared in every path, so an auto-connect request fires at most once per intent.
        autoConnect = false;
    }

    /**
     * Resets the UI and forces VpnStatus.mLastLevel to LEVEL_NOTCONNECTED. The timeout task is
     * cancelled so no later timeout dialog appears for the refused attempt.
     */
    @Override
    protected void onVpnPermissionDenied() {
        resetUi();
        VpnStatus.mLastLevel = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
        updateConnectionLevel(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        try {
            if (connectTask != null) {
                connectTask.cancel(true);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, e);
        }
    }

    /**
     * Both receivers from onCreate are unregistered here; unregistering one that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        unregisterReceiver(trafficReceiver);
    }

    private void dismissAlert() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, e);
        }
    }

    /**
     * Shows an alert with only an OK button, the negative label being empty, after closing any
     * tracked dialog.
     */
    private void showTryAnotherServerDialog() {
        dismissAlert();
        DialogUtils.showDialog(
                this,
                getString(R.string.lbl_alert),
                getString(R.string.msg_try_another_server_text),
                getString(R.string.ok),
                "",
                false,
                this::onTryAnotherServerConfirmed,
                ServerDetailsActivity::onIgnoreDialogClick
        );
    }

    /**
     * The empty handler lets the dialog simply close.
     */
    private static void onIgnoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * The spinner is hidden before onBackPressed so the back press is not intercepted again by the
     * in-progress dialog.
     */
    private void onTryAnotherServerConfirmed(DialogInterface dialogInterface, int i) {
        pbServerConnectingProgress.setVisibility(View.GONE);
        resetUi();
        onBackPressed();
    }

    /**
     * Stored in alertDialog so LEVEL_CONNECTED can dismiss it. The positive button disconnects and
     * the negative button continues.
     */
    private void showConnectionInProgressDialog() {
        alertDialog = DialogUtils.showDialog(
                this,
                getString(R.string.lbl_alert),
                getString(R.string.msg_server_connection_is_in_progress),
                getString(R.string.lbl_disconnect),
                getString(R.string.lbl_continue),
                false,
                this::onDisconnectConfirmed,
                ServerDetailsActivity::onContinueDialogClick
        );
    }

    /**
     * Continue keeps the attempt running and only closes the dialog.
     */
    private static void onContinueDialogClick(DialogInterface dialogInterface, int i) {
    }

    private void onDisconnectConfirmed(DialogInterface dialogInterface, int i) {
        // Acts only if the spinner is still showing when the user taps disconnect. Hiding it first
        // lets onBackPressed leave the screen instead of reopening the dialog.
        if (pbServerConnectingProgress.getVisibility() == View.VISIBLE) {
            pbServerConnectingProgress.setVisibility(View.GONE);
            resetUi();
            onBackPressed();
        }
    }

    /**
     * Waits ConnectionUtils.getConnectionTimeout() seconds off the UI thread. onPostExecute then
     * runs on the UI thread and reads the activity's connected, fastConnect and inherited paused
     * fields.
     */
    private class ConnectionWaitTask extends AsyncTask<Void, Void, Void> {

        Context context;

        public ConnectionWaitTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimeUnit.SECONDS.sleep(ConnectionUtils.getConnectionTimeout());
            } catch (InterruptedException e) {
                // A cancel(true) interrupt ends up here and is only logged.
                ErrorLogger.log(TAG, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing happens if LEVEL_CONNECTED arrived in time. Otherwise a fast connection is
            // quietly disconnected. A normal connection offers another server only when
            // ConnectionUtils allows it and the activity is not paused.
            if (!connected) {
                if (fastConnect) {
                    resetUi();
                } else if (ConnectionUtils.shouldSuggestAnotherServer() && !paused) {
                    showTryAnotherServerDialog();
                }
            }
        }
    }

    /**
     * Uses the ADS_CONSENT_SET_KEY preference, which defaults to false. Without it the native ad
     * container is hidden and no ads are loaded; with it the native and interstitial ads both
     * load.
     */
    private void updateAdVisibility() {
        boolean isAdsConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        if (isAdsConsentSet) {
            NativeAdHelper.loadNativeAd(fb_native_ad_container, this);
            AdUtils.loadInterstitialAd(this);
        } else {
            fb_native_ad_container.setVisibility(View.GONE);
        }
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return this;
    }
}
