/*
 * Main screen of a VPN client: it shows the chosen or connected server (country, flag, IP), drives
 * connect and disconnect through the base activity, and keeps a local server database filled from
 * a downloaded CSV list. Clicks on the animated connect button choose a server by IP or at random,
 * then go through toggleConnection, connectToServer and startConnection, which asks for VPN
 * permission. Status broadcasts from the OpenVPN core come back through onVpnStatusReceived into
 * updateConnectionStatus and setConnectionState, which also redraws the button. A
 * ConnectionDelayTask runs alongside each connection attempt and tears it down if the timeout ends
 * before the state reaches connected. The sync path runs a Retrofit call, then
 * VpnListDownloadTask, then downloadVpnCsv, then importVpnCsv, with a progress dialog shown the
 * whole time.
 */
package com.symedor.vpnconnector.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitInterface;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitProvider;
import com.symedor.vpnconnector.datalayers.serverad.OnAdLoaded;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.callbacks.PrivacyPolicyListener;
import com.symedor.vpnconnector.notification.service.NotificationService;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.update.PlayStoreChecker;
import com.symedor.vpnconnector.utils.AdUtils;
import com.symedor.vpnconnector.utils.AppConfig;
import com.symedor.vpnconnector.utils.ConnectionUtils;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;
import com.symedor.vpnconnector.utils.view.NativeAdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mikhaellopez.circularimageview.CircularImageView;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends ServerConnectionBaseActivity implements ActivityCallbacks, PrivacyPolicyListener, OnAdLoaded
{
	/**
	 * Native ad view released in onStop; nothing shown here assigns it, so it stays null unless
	 * set elsewhere.
	 */
	UnifiedNativeAdView nativeAdView;
	@BindView(R.id.rlDrawer)
	RelativeLayout rlDrawer;
	@BindView(R.id.ivEnd)
	AppCompatImageView ivEnd;
	@BindView(R.id.ivInApp)
	AppCompatImageView ivInApp;
	@BindView(R.id.ivDrawer)
	AppCompatImageView ivDrawer;
	@BindView(R.id.tvToolbarTitle)
	AppCompatTextView tvToolbarTitle;
	@BindView(R.id.tbMain)
	Toolbar tbMain;
	@BindView(R.id.clMain)
	ConstraintLayout clMain;
	@BindView(R.id.flNativeAd)
	FrameLayout flNativeAd;
	@BindView(R.id.llCountry)
	LinearLayout llCountry;
	@BindView(R.id.llBookmarks)
	LinearLayout llBookmarks;
	@BindView(R.id.llSync)
	LinearLayout llSync;
	@BindView(R.id.llConnect)
	LinearLayout llConnect;
	@BindView(R.id.llOptions)
	LinearLayout llOptions;
	@BindView(R.id.llCountryInfo)
	LinearLayout llCountryInfo;
	@BindView(R.id.llShareApp)
	LinearLayout llShareApp;
	@BindView(R.id.llRateApp)
	LinearLayout llRateApp;
	@BindView(R.id.llPrivacyPolicy)
	LinearLayout llPrivacyPolicy;
	@BindView(R.id.llLicenseAndCredits)
	LinearLayout llLicenseAndCredits;
	@BindView(R.id.llConsent)
	LinearLayout llConsent;
	@BindView(R.id.llInApp)
	LinearLayout llInApp;
	@BindView(R.id.llCheckUpdate)
	LinearLayout llCheckUpdate;
	@BindView(R.id.ivAppCenter)
	AppCompatImageView ivAppCenter;
	@BindView(R.id.tvCountryName)
	AppCompatTextView tvCountryName;
	@BindView(R.id.tvCounties)
	AppCompatTextView tvCounties;
	@BindView(R.id.tvBookmarks)
	AppCompatTextView tvBookmarks;
	@BindView(R.id.tvConnect)
	AppCompatTextView tvConnect;
	@BindView(R.id.tvSync)
	AppCompatTextView tvSync;
	@BindView(R.id.tvIp)
	AppCompatTextView tvIp;
	@BindView(R.id.tvConnectionLabel)
	AppCompatTextView tvConnectionLabel;
	@BindView(R.id.ivCountryFlag)
	CircularImageView ivCountryFlag;
	@BindView(R.id.lavConnect)
	LottieAnimationView lavConnect;
	@BindView(R.id.llIpInfo)
	LinearLayout llIpInfo;
	@BindView(R.id.ivShareApp)
	ImageView ivShareApp;
	@BindView(R.id.ivRateApp)
	ImageView ivRateApp;
	@BindView(R.id.ivPrivacyPolicy)
	AppCompatImageView ivPrivacyPolicy;
	@BindView(R.id.ivLicenseCredits)
	AppCompatImageView ivLicenseCredits;
	@BindView(R.id.ivConsent)
	AppCompatImageView ivUserConsent;
	@BindView(R.id.ivBuyAdFreeVersion)
	AppCompatImageView ivBuyAdFreeVersion;
	@BindView(R.id.ivCheckUpdate)
	AppCompatImageView ivCheckUpdate;
	@BindView(R.id.ivNetwork)
	AppCompatImageView ivNetwork;

	/**
	 * Task for the latest sync; downloadVpnCsv reports through it, so it must be assigned before
	 * its background work starts.
	 */
	private VpnListDownloadTask downloadTask;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; both calls must stay
	 * paired.
	 */
	private BroadcastReceiver vpnStatusReceiver;
	/**
	 * Spinner shown during list sync; while it is showing, syncVpnList treats a sync as already
	 * running and returns.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Timeout task for the current connection attempt; cancelling it stops the forced disconnect
	 * when it runs out.
	 */
	private ConnectionDelayTask delayTask;
	private String tag = MainActivity.class.getSimpleName();
	/**
	 * Mirrors the button state set in setConnectionState: 0 not connected, 1 connected, 2
	 * connecting; -1 only until initScreen sets 0.
	 */
	private int connectionState = -1;
	/**
	 * Server the user has chosen on this screen; currentServer from the base class is the one a
	 * connection was started for, and isVpnConnected compares the two.
	 */
	private Server selectedServer = null;
	/**
	 * IP read from the saved selection by restoreSelectedServer; an empty value clears the IP
	 * label.
	 */
	String currentIp = "";
	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime, for the 1500 ms debounce
	 * in onViewClicked.
	 */
	private long lastClickTime = 0;

	@Override
	protected Integer getLayoutId()
	{
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pads the toolbar by the status bar height so its content sits below the status bar.
		tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
		vpnStatusReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				onVpnStatusReceived(intent);
			}
		};
		// Registered before initScreen so status broadcasts sent while the screen sets itself up
		// are not lost.
		registerReceiver(vpnStatusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));
		initScreen();

		NativeAdHelper.loadNativeAd(this);
		// Fetches the server list on first run only, that is, until importVpnCsv has stored at
		// least one server and set the flag; offline, the fetch waits for a later refreshAds or a
		// manual sync.
		if(!AppPref.getInstance(this).getValue("IS_VPN_LIST_SAVED_IN_DB", false)
						&& FlagUtils.isOnline(this))
		{
			syncVpnList();
		}
		ivEnd.setVisibility(View.GONE);
		rlDrawer.setVisibility(View.VISIBLE);
		// The options panel starts hidden; toggleOptionsMenu treats VISIBLE as open.
		llOptions.setVisibility(View.GONE);
		DrawableCompat.setTint(
						ivDrawer.getDrawable(),
						ContextCompat.getColor(this, R.color.color_blue_icon)
		);
	}

	/**
	 * Sets button visibility from stored flags, starts the notification service, the store update
	 * check and ads, then shows the saved server only when the VPN is connected to it.
	 */
	private void initScreen()
	{
		if(AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
		{
			hideInAppButton();
			hideConsentButton();
		}

		// Consent button is kept only for users flagged as EEA; ad-free users lose it too, in the
		// branch above.
		if(!AppPref.getInstance(this).getValue("EEA_USER", false))
		{
			hideConsentButton();
		}

		if(TextUtils.isEmpty("YOUR_BILLING_PUBLIC_KEY"))
		{
			hideInAppButton();
		}

		setupToolbar();
		startServiceIfNotRunning(NotificationService.class);
		checkPlayStoreVersion();
		initAds();
		startAppCenterAnimation();
		// Starts from the not-connected look so the button has a defined state before any status
		// broadcast arrives.
		setConnectionState(0);
		if(isNetworkAvailable())
		{
			try
			{
				if(isVpnConnected())
				{
					// Shows the saved server; if no saved entry matches a database row, the server
					// the connection was started for stands in.
					restoreSelectedServer();
					if(selectedServer == null
									&& currentServer != null)
					{
						selectedServer = currentServer;
					}
				}
				else
				{
					clearSelectedCountry();
				}
			}
			catch(Exception e)
			{
				// Any failure while restoring falls back to an empty country display rather than
				// stale data.
				clearSelectedCountry();
				ErrorLogger.log(tag, e);
			}
		}
	}

	private void startAppCenterAnimation()
	{
		ivAppCenter.setVisibility(View.VISIBLE);
		ivAppCenter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	private void setupToolbar()
	{
		ivInApp.setVisibility(View.VISIBLE);
		tvToolbarTitle.setText(getString(R.string.app_name));
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * One handler for every tap on the main screen and options panel, dispatched on view id.
	 */
	@OnClick({R.id.llCountry, R.id.llBookmarks, R.id.llSync, R.id.llConnect, R.id.llOptions,
					R.id.llCountryInfo, R.id.llShareApp, R.id.llRateApp, R.id.llPrivacyPolicy,
					R.id.llLicenseAndCredits, R.id.llConsent, R.id.llInApp, R.id.llCheckUpdate,
					R.id.ivAppCenter, R.id.ivInApp, R.id.llIpInfo, R.id.ivDrawer, R.id.lavConnect,})
	public void onViewClicked(View view)
	{
		switch(view.getId())
		{
			case R.id.ivDrawer:
				toggleOptionsMenu();
				break;
			case R.id.ivAppCenter:
				// An open options panel is closed before the action so it does not stay over the
				// next screen or dialog.
				if(llOptions.getVisibility() == View.VISIBLE)
				{
					toggleOptionsMenu();
				}
				onAppCenterClicked();
				break;

			case R.id.ivInApp:
				if(llOptions.getVisibility() == View.VISIBLE)
				{
					toggleOptionsMenu();
				}
				showInAppDialog();
				break;

			case R.id.lavConnect:

				// Debounce: a tap within 1500 ms of the last accepted one is dropped and does not
				// move lastClickTime; with an accepted tap at 10,000 ms, a tap at 11,200 (1,200 ms
				// later) is ignored and one at 11,600 (1,600 ms) is accepted.
				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				if(FlagUtils.isOnline(this))
				{
					// A server counts as chosen when both country and IP labels are filled; while
					// connecting, the tap is passed on too so toggleConnection can act on the
					// attempt in progress.
					if((!TextUtils.isEmpty(tvCountryName.getText().toString()) && !TextUtils.isEmpty(tvIp.getText().toString()))
									|| connectionState == 2)
					{
						if(selectedServer == null)
						{
							// Recovers the server row from the database by the IP on screen; this
							// may still return null if the list was re-synced without that IP.
							selectedServer = findServerByIp(tvIp.getText().toString());
						}

						toggleConnection();
					}
					else
					{
						DialogUtils.showDialog(
										MainActivity.this,
										getString(R.string.server_btn_connect) + "!",
										getString(R.string.msg_do_you_want_to_connect_random_server),
										getString(R.string.server_btn_connect),
										getString(R.string.cancel),
										false,
										(dialog, which) ->
										{
											// selectServer picks the server used for a random
											// connection; a null result means none matched the
											// preferred country, which is named in the error.
											Server server = selectServer();
											if(server != null)
											{
												selectedServer = server;
												toggleConnection();
											}
											else
											{
												showMessage(getResources().getString(R.string.error_random_country, ConnectionUtils.getPreferredCountry()), true);
											}
										},
										(dialog, which) ->
										{

										});
					}
				}
				else
				{
					// Offline, the tap is still passed on during connecting so toggleConnection
					// can act on it; any other state gets the no-internet dialog.
					if(connectionState == 2)
					{
						toggleConnection();
					}
					else
					{
						DialogUtils.showNoInternetDialog(this);
					}
				}
				break;
			/* connect button click */
			case R.id.llConnect:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				if(isNetworkAvailable())
				{
					// A live connection to the selected server is dropped first, before a random
					// server is opened in the details screen.
					if(isVpnConnected())
					{
						disconnectAndResetState();
					}
					Server randomServer = selectServer();
					if(randomServer != null)
					{
						openServerDetails(randomServer, true, true);
					}
					else
					{
						showMessage(getResources().getString(R.string.error_random_country, ConnectionUtils.getPreferredCountry()), true);
					}
				}

				break;
			/* App bookmark click */
			case R.id.llBookmarks:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				Intent openBookmarkIntent = new Intent(this, ServerListActivity.class);
				openBookmarkIntent.putExtra(getString(R.string.intent_extra_show_bookmarks), true);
				// Request code 2 is used for the bookmark list started here.
				startActivityForResult(openBookmarkIntent, 2);
				break;
			/* App sync list click */
			case R.id.llSync:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();


				// Offline taps are ignored without a message.
				if(isNetworkAvailable())
				{
					syncVpnList();
				}
				break;
			/* App country info click */
			case R.id.llCountryInfo:
			case R.id.llIpInfo:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				if(!TextUtils.isEmpty(tvCountryName.getText().toString())
								&& !TextUtils.isEmpty(tvIp.getText().toString()))
				{
					// The details screen works on the database row, so an IP that no longer
					// matches a row clears the saved selection instead.
					Server server = findServerByIp(tvIp.getText().toString());
					if(server == null)
					{
						handleServerUnavailable();
					}
					else
					{
						Intent openServerDetails = new Intent(this, ServerDetailsActivity.class);
						openServerDetails.putExtra(Server.class.getCanonicalName(), server);
						// Both flags false: the details screen opens for viewing, not to start a
						// connection.
						openServerDetails.putExtra(getString(R.string.intent_extra_fast_connection), false);
						openServerDetails.putExtra(getString(R.string.intent_extra_auto_connection), false);

						startActivity(openServerDetails);
					}
				}
				else
				{
					showMessage(getString(R.string.msg_server_detail_is_not_available), true);
				}
				break;
			/* App country list click */
			case R.id.llCountry:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				openActivity(new Intent(this, CountryListActivity.class));
				break;
			/* Options panel click */
			case R.id.llOptions:

				if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				if(llOptions.getVisibility() == View.VISIBLE)
				{
					toggleOptionsMenu();
				}
				break;
			/* App share click */
			case R.id.llShareApp:

				toggleOptionsMenu();
				FlagUtils.shareApp(this, getString(R.string.share_app_message));
				break;
			/* App rate click */
			case R.id.llRateApp:
				toggleOptionsMenu();
				DialogUtils.showRateDialog(this, this::onRateAppClicked);
				break;
			/* App PP click */
			case R.id.llPrivacyPolicy:

				toggleOptionsMenu();

				try
				{
					if(FlagUtils.isOnline(this))
					{
						// privacyAccepted comes from the base class; when app data is not loaded
						// yet, fetchPrivacyPolicy reports back through onReady, which opens the
						// page.
						if(!privacyAccepted)
						{
							if(AppConfig.appData == null)
							{
								fetchPrivacyPolicy(this);
							}
							else
							{
								openPrivacyPolicy();
							}
						}
					}
					else
					{
						DialogUtils.showNoInternetDialog(this);
					}
				}
				catch(Exception e)
				{
					ErrorLogger.log(tag, e);
				}

				break;
			/* App licence click */
			case R.id.llLicenseAndCredits:

				toggleOptionsMenu();
				openLicense();
				break;
			/* PERSONAL CONSENT click */
			case R.id.llConsent:

				toggleOptionsMenu();
				if(FlagUtils.isOnline(this))
				{
					// Consent applies only while ads are shown; with app data missing it is
					// fetched first, otherwise the dialog opens at once with the cached data.
					if(!AppPref.getInstance(context).getValue("REMOVE_ADS_KEY", false))
					{
						if(AppConfig.appData == null)
						{
							fetchAppData(this);
						}
						else
						{
							showConsentDialog(true, this, AppConfig.appData);
						}
					}
				}
				else
				{
					DialogUtils.showNoInternetDialog(this);
				}
				break;

			/* In App Purchase */
			case R.id.llInApp:
				toggleOptionsMenu();
				if(FlagUtils.isOnline(this))
				{
					DialogUtils.showPurchaseDialog(MainActivity.this, this::onInAppClicked);
				}
				else
				{
					DialogUtils.showNoInternetDialog(this);
				}
				break;

			/* Check for update */
			case R.id.llCheckUpdate:
				toggleOptionsMenu();
				DialogUtils.checkForUpdate(MainActivity.this);
				break;
		}
	}

	private void onInAppClicked(View view)
	{
		purchaseRemoveAds();
	}

	private void onRateAppClicked(View view)
	{
		FlagUtils.openPlayStore(MainActivity.this);
	}

	/**
	 * Clears both the screen and the stored selection, so the next restoreSelectedServer also
	 * shows no country.
	 */
	private void handleServerUnavailable()
	{
		showMessage(getString(R.string.msg_server_detail_is_not_available), true);
		clearSelectedCountry();
		AppPref.getInstance(this).setValue("SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP", "");
	}

	/**
	 * Connected to the selected server: cancel the timeout, then disconnect. Otherwise show
	 * connecting first, so a status broadcast that arrives during setup finds state 2, then start
	 * connecting.
	 */
	private void toggleConnection()
	{
		if(isVpnConnected())
		{
			try
			{
				// Cancelled before the disconnect so the timeout cannot fire later and show a
				// retry dialog for a connection the user ended.
				if(delayTask != null)
				{
					delayTask.cancel(true);
				}
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
			disconnectAndResetState();
		}
		else
		{
			setConnectionState(2);
			connectToServer(selectedServer);
		}
	}

	private void disconnectAndResetState()
	{
		disconnectVpn();
		setConnectionState(0);
	}

	private void onAppCenterClicked()
	{
		// Ad-free users get a rate dialog from the centre icon; others open the advertisement
		// screen.
		if(AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
		{
			DialogUtils.showRateDialog(this, this::openStoreFromDialog);
		}
		else
		{
			openAdvertisement();
		}
	}

	private void openStoreFromDialog(View view)
	{
		FlagUtils.openPlayStore(this);
	}

	private void openAdvertisement()
	{
		if(FlagUtils.isOnline(this))
		{
			startActivity(new Intent(this, AdvertisementActivity.class));
		}
		else
		{
			DialogUtils.showNoInternetDialog(this);
		}
	}

	private void showInAppDialog()
	{
		if(FlagUtils.isOnline(this))
		{
			DialogUtils.showPurchaseDialog(MainActivity.this, this::onPurchaseDialogClicked);
		}
		else
		{
			DialogUtils.showNoInternetDialog(this);
		}
	}

	private void onPurchaseDialogClicked(View view)
	{
		purchaseRemoveAds();
	}

	//START - Event overrides
	@Override
	protected void onResume()
	{
		// The saved selection is restored on every return, so changes made on other screens, such
		// as picking a country or server, show up here.
		restoreSelectedServer();
		refreshAdVisibility();
		super.onResume();
	}

	@Override
	protected void onVpnPermissionDenied()
	{
		disconnectAndResetState();
		// Also resets the OpenVPN core's last level so later status checks do not keep an older
		// level after the permission was refused.
		VpnStatus.mLastLevel = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
		try
		{
			if(delayTask != null)
			{
				delayTask.cancel(true);
			}
		}
		catch(Exception e)
		{
			ErrorLogger.log(tag, e);
		}
	}
	//END

	private void initAds()
	{
		loadAds();
	}

	private void loadAds()
	{
		checkAdStatus(this);
	}

	/**
	 * Scans the running services for one whose class name matches and starts it only when none
	 * does; without an ActivityManager nothing is started.
	 */
	public void startServiceIfNotRunning(Class<?> cls)
	{
		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if(manager == null)
		{
			return;
		}
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if(cls.getName().equals(service.service.getClassName()))
			{
				serviceRunning = true;
			}
		}
		if(!serviceRunning)
		{
			startService(new Intent(this, cls));
		}
	}

	private void checkPlayStoreVersion()
	{
		PlayStoreChecker playStoreChecker = new PlayStoreChecker(this);

		// get current running app package info
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// check if play store has publish update
		playStoreChecker.checkForUpdate(packageInfo, (installed, storeVersionName, storeVersionCode, hasUpdate) ->
		{
			ErrorLogger.log("playStoreVersion", storeVersionName);
			ErrorLogger.log("playStoreDate", storeVersionCode);
			ErrorLogger.log("isPublish", hasUpdate + "");

			if(hasUpdate)
			{
				DialogUtils.showUpdateDialog(MainActivity.this, storeVersionName, MainActivity.this::onUpdateDialogClicked);
			}
		});
	}

	private void onUpdateDialogClicked(View view)
	{
		FlagUtils.openPlayStore(MainActivity.this);
		// Closes this screen after sending the user to the store.
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the options panel; only with it closed does back cancel the connection
		// timeout and open the exit screen.
		if(llOptions.getVisibility() == View.VISIBLE)
		{
			toggleOptionsMenu();
		}
		else
		{
			try
			{
				if(delayTask != null)
				{
					delayTask.cancel(true);
				}
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
			openActivity(new Intent(this, ExitActivity.class));
		}
	}

	/**
	 * Called back once ad status is known; re-applies ad visibility and retries the first-run list
	 * sync if it has not succeeded yet.
	 */
	@Override
	public void refreshAds()
	{
		refreshAdVisibility();
		if(!AppPref.getInstance(this).getValue("IS_VPN_LIST_SAVED_IN_DB", false)
						&& FlagUtils.isOnline(this))
		{
			syncVpnList();
		}
	}

	private void refreshAdVisibility()
	{
		// The native ad container is shown only after ad consent has been stored; otherwise it is
		// removed from layout.
		if(AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false))
		{
			AdUtils.showNativeAd(flNativeAd, false, this);
		}
		else
		{
			flNativeAd.setVisibility(View.GONE);
		}

		// Ad-free: the centre icon stops shaking and becomes a rate icon, and every purchase and
		// consent entry is hidden.
		if(AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
		{
			ivAppCenter.clearAnimation();
			ivAppCenter.setImageResource(R.drawable.ic_rate_us);
			ivInApp.setVisibility(View.GONE);
			hideInAppButton();
			hideConsentButton();
		}

		// Consent and purchase entries are also hidden for installs not flagged as coming from the
		// Play Store; the second check does the same for the toolbar purchase icon.
		if(AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false) || !AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false))
		{
			llConsent.setVisibility(View.GONE);
			llInApp.setVisibility(View.GONE);
		}

		if(!AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false))
		{
			ivInApp.setVisibility(View.GONE);
		}
	}

	private void hideConsentButton()
	{
		llConsent.setVisibility(View.GONE);
	}

	private void hideInAppButton()
	{
		llInApp.setVisibility(View.GONE);
	}

	@Override
	public void adLoad(boolean isLoad)
	{
		// When the stored status-changed flag is set, this screen is replaced by DemoActivity and
		// closed; isLoad is not checked.
		if(AppPref.getInstance(this).getValue("isStatusChanged", false)) {
			startActivity(new Intent(MainActivity.this, DemoActivity.class));
			finish();
		}
	}

	private void syncVpnList()
	{
		try
		{
			// A visible progress dialog means a sync is in flight, so a second request is not
			// started.
			if(progressDialog != null
							&& progressDialog.isShowing())
			{
				return;
			}
			showProgress(getString(R.string.msg_syncing_vpn_list));

			// The callbacks of an enqueued Retrofit call run on the main thread, so the body is
			// handed to an AsyncTask to be written to disk in the background.
			RetrofitProvider.createServiceForVPNServer(RetrofitInterface.class, "https://www.vpngate.net/api/iphone/")
							.downloadFileByUrl("")
							.enqueue(new Callback<ResponseBody>()
							{
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
								{
									if(response.isSuccessful())
									{
										// request successful
										downloadTask = new VpnListDownloadTask();
										// A new task per sync; downloadVpnCsv reports its result
										// through this field.
										downloadTask.execute(response.body());
									}
									else
									{
										dismissProgress();
										showMessage(getString(R.string.msg_sync_failed), true);
									}
								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t)
								{
									dismissProgress();
									showMessage(getString(R.string.msg_sync_failed), true);
									ErrorLogger.log(tag, t);
								}
							});
		}
		catch(Exception e)
		{
			ErrorLogger.log(tag, e);
		}
	}

	/**
	 * Streams the response into the cache file in 4096-byte chunks until read returns -1, then
	 * posts progress 100 on success or -1 on an IOException; the stream and file are closed by
	 * try-with-resources either way.
	 */
	private void downloadVpnCsv(ResponseBody body)
	{
		File vpnCacheFile = new File(getCacheDir().getPath().concat("/").concat("vpngate.csv"));

		try(InputStream inputStream = body.byteStream();
			OutputStream outputStream = new FileOutputStream(vpnCacheFile))
		{
			byte[] buffer = new byte[4096];
			// Only logged; the copy loop does not depend on it, and OkHttp gives -1 when the
			// length is not known.
			final long fileSize = body.contentLength();
			ErrorLogger.log(tag, "File Size=" + fileSize);
			while(true)
			{
				int read = inputStream.read(buffer);
				if(read == -1)
				{
					break;
				}
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
			ErrorLogger.log(tag, vpnCacheFile.getParent());
			// The Pair is (status, value); onDownloadProgress acts only on 100 (import) and -1
			// (failure).
			downloadTask.publishDownloadProgress(new Pair<>(100, 100L));
		}
		catch(IOException e)
		{
			downloadTask.publishDownloadProgress(new Pair<>(-1, -1L));
			dismissProgress();
			ErrorLogger.log(tag, e);
		}
	}

	private void dismissProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds a fresh non-cancelable spinner on each call and keeps it in progressDialog, which
	 * syncVpnList checks for a sync in progress.
	 */
	private void showProgress(String message)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * Runs when progress 100 is delivered. It replaces the whole server table with the parsed CSV,
	 * sets the saved-list flag from the insert result and removes the cache file.
	 */
	private void importVpnCsv(String filePath)
	{
		try(BufferedReader reader = new BufferedReader(
							new FileReader(getCacheDir().getPath().concat("/").concat(filePath))
			))
		{
			String line;
			AppDatabase appDatabase = AppDatabase.getInstance(this);
			// Old rows are removed before parsing, so a file that yields no servers leaves the
			// table empty and the flag false.
			appDatabase.serverDao().deleteAll();
			List<Server> serverList = new ArrayList<>();
			long lastId = 1;
			// the first two lines of the CSV are headers
			for(int i = 0; (line = reader.readLine()) != null; i++)
			{
				if(i >= 2)
				{
					Server server = FlagUtils.parseServer(line, 0, lastId);
					if(server != null)
					{
						serverList.add(server);
						lastId++;
					}
				}
			}
			try
			{
				long[] insertedIds = appDatabase.serverDao().insert(serverList.toArray(new Server[serverList.size()]));
				serverList.clear();
				AppPref appPref = AppPref.getInstance(this);
				// At least one inserted row marks the list as saved, which stops the automatic
				// first-run sync in onCreate and refreshAds.
				if(insertedIds.length > 0)
				{
					appPref.setValue("IS_VPN_LIST_SAVED_IN_DB", true);
					showMessage(getString(R.string.msg_synced_successfully), true);
				}
				else
				{
					appPref.setValue("IS_VPN_LIST_SAVED_IN_DB", false);
					showMessage(getString(R.string.msg_sync_failed), true);
				}
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
			// Reached whether the insert worked or not, so the CSV never stays in the cache after
			// an import attempt.
			deleteCsvCache();
		}
		catch(IOException e)
		{
			ErrorLogger.log(tag, e);
		}
	}

	private void deleteCsvCache()
	{
		try
		{
			File cacheFile = new File(getCacheDir().getPath().concat("/").concat("vpngate.csv"));
			if(cacheFile.exists())
			{
				cacheFile.delete();
			}
		}
		catch(Exception e)
		{
			ErrorLogger.log(tag, e);
		}
	}

	/**
	 * Reads the stored selection, fills country, flag and IP, looks up the matching server row and
	 * sets the button to connected or not; an empty entry clears the display.
	 */
	private void restoreSelectedServer()
	{
		String savedSelection = AppPref.getInstance(this).getValue("SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP", "");
		try
		{
			if(!TextUtils.isEmpty(savedSelection))
			{
				// stored as country name, ISO code and IP
				String[] selectedServerData = savedSelection.split("<separator>");
				if(selectedServerData.length > 0)
				{
					// Fields by index: 0 country name, 1 ISO code for the flag, 2 IP; an entry
					// with fewer than three parts throws, and the catch below only logs.
					currentIp = selectedServerData[2];
					tvCountryName.setText(selectedServerData[0]);

					FlagUtils.setFlag(
									context,
									getResources(),
									ivCountryFlag,
									selectedServerData[1],
									getPackageName()
					);

					if(TextUtils.isEmpty(currentIp))
					{
						clearIp();
					}
					else
					{
						tvIp.setText(currentIp);
					}

					// The lookup runs before isVpnConnected because that check compares
					// selectedServer with currentServer.
					selectedServer = findServerByIp(currentIp);

					if(isVpnConnected())
					{
						setConnectionState(1);
					}
					else
					{
						setConnectionState(0);
					}
				}
				else
				{
					clearSelectedCountry();
				}
			}
			else
			{
				clearSelectedCountry();
			}
		}
		catch(Exception e)
		{
			ErrorLogger.log(tag, e);
		}
	}

	private void clearIp()
	{
		tvIp.setText("");
	}

	private void clearSelectedCountry()
	{
		clearIp();

		// "nocountry" is passed in place of an ISO code so setFlag shows its no-country image.
		FlagUtils.setFlag(
						context,
						getResources(),
						ivCountryFlag,
						"nocountry",
						getPackageName()
		);

		tvCountryName.setText("");
	}

	private Server findServerByIp(String ip)
	{
		return AppDatabase.getInstance(this).serverDao().findByIp(ip);
	}

	/**
	 * When applyVpnConfig rejects the server, the button goes back to connect and the saved
	 * selection is cleared; otherwise the timeout task starts before the permission request.
	 */
	private void connectToServer(Server server)
	{
		if(applyVpnConfig(server))
		{
			try
			{
				delayTask = new ConnectionDelayTask(this);
				delayTask.execute();
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
			startConnection(server);
		}
		else
		{
			setConnectionState(0);
			handleServerUnavailable();
		}
	}

	private void startConnection(Server server)
	{
		// Recorded before the permission request so isVpnConnected and the status handling can
		// match it against selectedServer.
		currentServer = server;
		requestVpnPermission();
	}

	/**
	 * Full reset after the VPN process stops: button state and timeout go through
	 * setConnectionState(0), currentServer is dropped so isVpnConnected turns false, and the
	 * not-connected status is applied.
	 */
	private void resetConnection()
	{
		setConnectionState(0);
		connectionState = 0;
		try
		{
			if(delayTask != null)
			{
				delayTask.cancel(true);
			}
		}
		catch(Exception e)
		{
			ErrorLogger.log(tag, e);
		}
		currentServer = null;
		updateConnectionStatus(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
	}

	private void onVpnStatusReceived(Intent intent)
	{
		// Status levels are forwarded only while connected to the selected server; the NOPROCESS
		// case below is checked for every broadcast.
		if(isVpnConnected())
		{
			updateConnectionStatus(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));
		}
		if(intent.getStringExtra("detailstatus").equals("NOPROCESS"))
		{
			try
			{
				// Waits 300 ms and checks again, so the connection is reset only if the VPN is
				// still inactive after that wait.
				TimeUnit.MILLISECONDS.sleep(300);
				if(!VpnStatus.isVPNActive())
				{
					resetConnection();
				}
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
		}
	}

	/**
	 * Maps OpenVPN levels to button states: connected is 1, not connected is 0, and every other
	 * level counts as connecting (2).
	 */
	private void updateConnectionStatus(VpnStatus.ConnectionStatus status)
	{
		switch(status)
		{
			case LEVEL_CONNECTED:
			{
				setConnectionState(1);
				if(selectedServer != null)
				{
					// On connect the server is saved as the current selection and shown, and the
					// native ad is cleared and reloaded.
					saveSelectedCountry(false, selectedServer.getCountryLong(), selectedServer);
					tvCountryName.setText(selectedServer.getCountryLong());
					tvIp.setText(selectedServer.getIp());
					FlagUtils.setFlag(this, getResources(), ivCountryFlag, selectedServer.getCountryShort(), getPackageName());
					NativeAdHelper.clearNativeAd(this);
					NativeAdHelper.loadNativeAd(this);
				}
				break;
			}
			case LEVEL_NOTCONNECTED:
				setConnectionState(0);
				break;
			default:
				setConnectionState(2);
				break;
		}
	}

	/**
	 * 0 - not connected, 1 - connected, 2 - connecting.
	 */
	private void setConnectionState(int state)
	{
		switch(state)
		{
			case 0:
				// Going back to not connected also cancels the timeout, so any path that resets
				// the button stops a pending forced disconnect.
				lavConnect.setAnimation("circle_green_go_2.json");
				lavConnect.setSpeed(0.5f);
				tvConnectionLabel.setText(getString(R.string.server_btn_connect));
				connectionState = 0;
				try
				{
					if(delayTask != null)
					{
						delayTask.cancel(true);
					}
				}
				catch(Exception e)
				{
					ErrorLogger.log(tag, e);
				}
				break;
			case 1:
				lavConnect.setAnimation("circle_red_stop_3.json");
				lavConnect.setSpeed(0.5f);
				tvConnectionLabel.setText(getString(R.string.cancel_connection));
				connectionState = 1;
				break;
			case 2:
				// The connecting animation is loaded only on entry to state 2, so repeated
				// connecting broadcasts keep playing it without restarting it.
				if(connectionState != 2)
				{
					lavConnect.setAnimation("circle.json");
					lavConnect.setSpeed(1.5f);
				}
				tvConnectionLabel.setText(getString(R.string.server_btn_connecting));
				connectionState = 2;
				break;
			default:
				break;
		}
		lavConnect.playAnimation();
	}

	/**
	 * True only when the VPN core reports active and the selected and current servers share a host
	 * name; a VPN up for a different server counts as not connected here.
	 */
	private boolean isVpnConnected()
	{
		if(currentServer != null
						&& selectedServer != null
						&& currentServer.getHostName().equals(selectedServer.getHostName()))
		{
			return VpnStatus.isVPNActive();
		}
		return false;
	}

	/**
	 * Shown after a connection times out and offers a list re-sync; the cancel action does
	 * nothing.
	 */
	private void showRetryDialog()
	{
		DialogUtils.showDialog(
						MainActivity.this,
						getString(R.string.lbl_alert),
						getString(R.string.msg_try_another_server_text_home_screen),
						getString(R.string.lbl_sync),
						getString(R.string.cancel),
						false,
						(dialog, which) ->
						{
							if(isNetworkAvailable())
							{
								syncVpnList();
							}
						},
						(dialog, which) ->
						{

						});
	}

	/**
	 * Closing plays slide_up and hides the panel and clears the toolbar tint when it ends; opening
	 * tints the icons, makes the panel visible before slide_down so it is drawn, and darkens the
	 * toolbar as the animation starts.
	 */
	private void toggleOptionsMenu()
	{
		if(llOptions.getVisibility() == View.VISIBLE)
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			llOptions.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					tbMain.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.transparent));
					llOptions.clearAnimation();
					llOptions.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
		else
		{
			tintMenuIcons();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			llOptions.setVisibility(View.VISIBLE);
			llOptions.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					tbMain.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_black_opacity_80));
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	private void tintMenuIcons()
	{
		DrawableCompat.setTint(
						ivShareApp.getDrawable(),
						ContextCompat.getColor(this, R.color.color_connect_bottom)
		);

		DrawableCompat.setTint(
						ivRateApp.getDrawable(),
						ContextCompat.getColor(this, R.color.color_bookmark_bottom)
		);

		DrawableCompat.setTint(
						ivPrivacyPolicy.getDrawable(),
						ContextCompat.getColor(this, R.color.color_sync_bottom)
		);

		DrawableCompat.setTint(
						ivLicenseCredits.getDrawable(),
						ContextCompat.getColor(this, R.color.color_connect_bottom)
		);

		DrawableCompat.setTint(
						ivUserConsent.getDrawable(),
						ContextCompat.getColor(this, R.color.color_bookmark_bottom)
		);

		DrawableCompat.setTint(
						ivBuyAdFreeVersion.getDrawable(),
						ContextCompat.getColor(this, R.color.color_sync_bottom)
		);

		DrawableCompat.setTint(
						ivCheckUpdate.getDrawable(),
						ContextCompat.getColor(this, R.color.color_country_bottom)
		);
	}

	private void openLicense()
	{
		openActivity(new Intent(this, LicenseDetailActivity.class));
	}

	/**
	 * Needs AppConfig.appData to be loaded; the click handler checks it and onReady calls this
	 * only after a fetch.
	 */
	private void openPrivacyPolicy()
	{
		Intent privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);
		privacyPolicyIntent.putExtra("url", AppConfig.appData.getData().getAccount().getUrlPp());
		privacyPolicyIntent.putExtra("isFromSetting", true);
		startActivity(privacyPolicyIntent);
	}

	/**
	 * Callback after fetchPrivacyPolicy has loaded the app data.
	 */
	@Override
	public void onReady()
	{
		openPrivacyPolicy();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(vpnStatusReceiver);
	}

	@Override
	protected void onStop()
	{
		// The ad view is destroyed and the container emptied on each stop; refreshAdVisibility in
		// onResume asks for the native ad again when consent is set.
		if(nativeAdView != null)
		{
			nativeAdView.destroy();
		}
		flNativeAd.removeAllViews();
		super.onStop();
	}

	@Override
	protected ActivityCallbacks getActivityCallbacks()
	{
		return this;
	}

	/**
	 * Writes the downloaded body to the cache file in the background. The file writer posts a
	 * progress value that starts the import, and the result, always null, only dismisses the
	 * dialog. The progress message is queued before the result, so the import runs before the
	 * dialog goes away.
	 */
	private class VpnListDownloadTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String>
	{
		@Override
		protected String doInBackground(ResponseBody... bodies)
		{
			downloadVpnCsv(bodies[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			onDownloadFinished(result);
		}

		@SafeVarargs
		@Override
		protected final void onProgressUpdate(Pair<Integer, Long>... progress)
		{
			onDownloadProgress(progress);
		}

		@SafeVarargs
		protected final void onDownloadProgress(Pair<Integer, Long>... progress)
		{
			if(progress[0].first == 100)
			{
				importVpnCsv("vpngate.csv");
			}
			if(progress[0].first == -1)
			{
				showMessage(getString(R.string.msg_sync_failed), true);
				dismissProgress();
			}
		}

		private void publishDownloadProgress(Pair<Integer, Long> progress)
		{
			publishProgress(progress);
		}

		protected void onDownloadFinished(String result)
		{
			dismissProgress();
		}
	}

	/**
	 * Sleeps for the connection timeout in seconds from ConnectionUtils. If not cancelled first,
	 * it then checks whether the button reached connected; cancel(true) interrupts the sleep and
	 * skips onPostExecute.
	 */
	private class ConnectionDelayTask extends AsyncTask<Void, Void, Void>
	{
		Context context;

		public ConnectionDelayTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				TimeUnit.SECONDS.sleep(ConnectionUtils.getConnectionTimeout());
			}
			catch(Exception e)
			{
				ErrorLogger.log(tag, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onDelayFinished(result);
		}

		protected void onDelayFinished(Void result)
		{
			super.onPostExecute(result);
			// Any state other than connected at timeout, connecting or idle, ends the attempt; the
			// retry dialog is skipped while paused, a base-class flag.
			if(connectionState != 1)
			{
				disconnectAndResetState();
				if(!paused)
				{
					showRetryDialog();
				}
			}
		}
	}
}
