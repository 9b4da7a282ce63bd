/*
 * Gives every screen a common start-up and the network flows the screens share. onCreate asks the
 * subclass for a layout and, when one is returned, sets it and binds the views; onDestroy releases
 * that binding. fetchAppData chains three asynchronous requests: app data from the consent server,
 * the device's public IP, then that IP's country. It ends either in the consent dialog for EEA
 * countries or in callbacks.refreshAds(), and every failure on the way also ends in refreshAds().
 * The consent data goes into the static AppConfig.appData, which showConsentDialog reads. The
 * consent choice, the EEA flag, the purchase flag and the ad data are kept in AppPref.
 */
package com.symedor.vpnconnector.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.callbacks.PrivacyPolicyListener;
import com.symedor.vpnconnector.datalayers.model.AdDataResponse;
import com.symedor.vpnconnector.datalayers.model.Consent;
import com.symedor.vpnconnector.datalayers.model.ConsentResponse;
import com.symedor.vpnconnector.datalayers.model.GetCountryFromIpResponse;
import com.symedor.vpnconnector.datalayers.model.GetIPAddressResponse;
import com.symedor.vpnconnector.datalayers.retrofit.ApiInterface;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitInterface;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitProvider;
import com.symedor.vpnconnector.datalayers.serverad.OnAdLoaded;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.inapp.IabHelper;
import com.symedor.vpnconnector.utils.AdImageBinder;
import com.symedor.vpnconnector.utils.AppConfig;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every screen: sets the layout, binds the views and holds the consent, ad-status and
 * purchase flows the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Countries of the European Economic Area, whose users are asked for personal-ads consent.
     */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    /**
     * Both this field and currentActivity are set to this in onCreate, so they are null until
     * BaseActivity.onCreate has run.
     */
    protected Context context;
    protected Activity currentActivity;
    /**
     * Filled from FlagUtils.getCountryMap() in onCreate, so subclasses can read it once
     * super.onCreate has returned.
     */
    protected Map<String, String> countryMap;
    protected boolean privacyAccepted = false;
    /**
     * Set only when a layout was set, so it stays null for screens whose getLayoutId returns null.
     */
    private Unbinder unbinder;
    /**
     * Tag passed to ErrorLogger by every callback in this class.
     */
    private String tag = "BaseActivity";

    /**
     * @return the layout of the screen, or null for a screen without one.
     */
    protected abstract Integer getLayoutId();

    /**
     * May return null, and the screens ExitActivity, LicenseDetailActivity and
     * ServerConnectionBaseActivity do, so purchaseRemoveAds checks it before calling refreshAds.
     */
    protected abstract ActivityCallbacks getActivityCallbacks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentActivity = this;
        countryMap = FlagUtils.getCountryMap();
        Integer layoutId = getLayoutId();
        if (layoutId != null) {
            // The content must be set before ButterKnife.bind, because binding looks up the views
            // in this layout.
            setContentView(layoutId);
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers screens that never bound views, and the reset lets a repeated call
        // skip a second unbind.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; getIdentifier returns 0 when it does not exist,
        // and then the height is 0 pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void showMessage(String message, boolean isLong) {
        Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Builds a new Call on every use, because a Retrofit Call can be enqueued only once and two
     * flows use this request.
     */
    private Call<Consent> requestConsent() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageName", getPackageName());
        return RetrofitProvider.createConsentService(ApiInterface.class).getConsent(params);
    }

    /**
     * Fetches the app data from the consent server into {@link AppConfig#appData}, then tells the
     * listener that the privacy policy URL is ready.
     */
    public void fetchPrivacyPolicy(final PrivacyPolicyListener listener) {
        requestConsent().enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                // On an unsuccessful response or an empty body the listener is not called, so the
                // caller only sees a short toast.
                if (response.isSuccessful() && response.body() != null) {
                    AppConfig.appData = response.body();
                    listener.onReady();
                } else {
                    showMessage(getString(R.string.msg_request_failed), false);
                }
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                ErrorLogger.log(tag, t);
                showMessage(getString(R.string.msg_request_failed), false);
            }
        });
    }

    /**
     * Fetches the app data, then finds the user's country from the IP address. Users in the EEA
     * are asked for personal-ads consent; for everyone else consent is set. Any failure hands on
     * to the callbacks, so the caller goes on without ads.
     */
    public void fetchAppData(final ActivityCallbacks callbacks) {
        requestConsent().enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                // Unlike fetchPrivacyPolicy, every failure here calls refreshAds, so the screen
                // still refreshes its ads without consent data.
                if (response.isSuccessful() && response.body() != null) {
                    AppConfig.appData = response.body();
                    checkEeaUser(callbacks);
                } else {
                    callbacks.refreshAds();
                }
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                ErrorLogger.log(tag, t);
                callbacks.refreshAds();
            }
        });
    }

    private void checkEeaUser(final ActivityCallbacks callbacks) {
        // Both calls below pass a full URL, so this one service also reaches the country lookup on
        // a different host.
        final RetrofitInterface service = RetrofitProvider.createServiceForVPNServer(RetrofitInterface.class, "http://api.ipify.org/");
        service.getIpAddressByUrl("http://api.ipify.org/?format=json").enqueue(new Callback<GetIPAddressResponse>() {
            @Override
            public void onResponse(Call<GetIPAddressResponse> call, Response<GetIPAddressResponse> response) {
                // Retrofit leaves the body null for an unsuccessful response, so this single check
                // also covers HTTP errors.
                if (response.body() == null) {
                    callbacks.refreshAds();
                    return;
                }
                service.getCountryFromIp("http://ip-api.com/json/" + response.body().getIp()).enqueue(new Callback<GetCountryFromIpResponse>() {
                    @Override
                    public void onResponse(Call<GetCountryFromIpResponse> call, Response<GetCountryFromIpResponse> response) {
                        if (response.body() == null || response.body().getCountryCode() == null) {
                            callbacks.refreshAds();
                            return;
                        }
                        // The returned code is compared exactly with the upper-case list, e.g.
                        // "DE" counts as an EEA country while any other spelling does not.
                        boolean eeaUser = EEA_COUNTRIES.contains(response.body().getCountryCode());
                        AppPref appPref = AppPref.getInstance(BaseActivity.this);
                        // Overwritten on every lookup, so the flag follows the country found most
                        // recently.
                        appPref.setValue("EEA_USER", eeaUser);
                        if (eeaUser) {
                            // The stored consent flag becomes the cancelable argument: before any
                            // choice it is false and the dialog must be answered; afterwards it
                            // can be dismissed. refreshAds is not called here but from saveConsent
                            // when a button is pressed.
                            showConsentDialog(appPref.getValue("ADS_CONSENT_SET_KEY", false), callbacks, AppConfig.appData);
                        } else {
                            // Users outside the EEA are marked as having consented without being
                            // asked.
                            appPref.setValue("ADS_CONSENT_SET_KEY", true);
                            callbacks.refreshAds();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCountryFromIpResponse> call, Throwable t) {
                        ErrorLogger.log(tag, t);
                        callbacks.refreshAds();
                    }
                });
            }

            @Override
            public void onFailure(Call<GetIPAddressResponse> call, Throwable t) {
                ErrorLogger.log(tag, t);
                callbacks.refreshAds();
            }
        });
    }

    /**
     * Asks for personal-ads consent; the choice is posted to the consent server and stored.
     *
     * @param cancelable true when the user opened it from the options, so it may be dismissed.
     */
    public void showConsentDialog(boolean cancelable, final ActivityCallbacks callbacks, Consent appData) {
        // Reads the policy URL through appData's nested data and account, so appData must already
        // hold a consent-server response, as it does after fetchAppData.
        String message = getString(R.string.msg_ads_consent, appData.getData().getAccount().getUrlPp());
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_ads_consent)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.lbl_personalised_ads, (dialog, which) -> saveConsent(true, callbacks))
                .setNegativeButton(R.string.lbl_non_personalised_ads, (dialog, which) -> saveConsent(false, callbacks))
                .show();
    }

    private void saveConsent(boolean personalised, ActivityCallbacks callbacks) {
        // The flag is stored before the post is sent and whatever the server answers; the server's
        // reply is only logged.
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        HashMap<String, Object> body = new HashMap<>();
        body.put("packageName", getPackageName());
        body.put("personalised", personalised);
        RetrofitProvider.createConsentService(ApiInterface.class).postSelection(body).enqueue(new Callback<ConsentResponse>() {
            @Override
            public void onResponse(Call<ConsentResponse> call, Response<ConsentResponse> response) {
                ErrorLogger.log(tag, "consent saved: " + response.isSuccessful());
            }

            @Override
            public void onFailure(Call<ConsentResponse> call, Throwable t) {
                ErrorLogger.log(tag, t);
            }
        });
        // Runs right after the request is queued, without waiting for its result, so ads refresh
        // as soon as a button is pressed.
        callbacks.refreshAds();
    }

    /**
     * Buys the ad-free version. Only a paid purchase removes the ads.
     */
    public void purchaseRemoveAds() {
        // On success the flag is stored first and the ads are refreshed through the screen's
        // callbacks, if it has any.
        new IabHelper().launchPurchaseFlow(this, "remove_ads", (result, sku) -> {
            if (result.isSuccess()) {
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                showMessage(getString(R.string.msg_purchase_done), true);
                if (getActivityCallbacks() != null) {
                    getActivityCallbacks().refreshAds();
                }
            } else {
                showMessage(getString(R.string.msg_purchase_not_done), true);
            }
        });
    }

    /**
     * Loads the app's data from the ad server, stores it and its change status, then reports
     * whether there are ads to show.
     */
    public void checkAdStatus(final OnAdLoaded listener) {
        // When offline no request is made and the listener hears false at once.
        if (!FlagUtils.isOnline(this)) {
            listener.adLoad(false);
            return;
        }
        RetrofitProvider.createAdService(ApiInterface.class).getServerAdsUsingAppKey(getPackageName()).enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                AdDataResponse body = response.body();
                if (body == null || body.getIsError()) {
                    listener.adLoad(false);
                    return;
                }
                // The whole response is serialized with Gson and stored, even when its data list
                // turns out to be empty.
                AdImageBinder.saveAdResponseJson(BaseActivity.this, new Gson().toJson(body));
                // A missing change-status object is stored as false.
                AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged",
                        body.getChangeStatus() != null && body.getChangeStatus().getIsStatusChanged());
                // True only for a non-empty data list, e.g. a response with an empty list is saved
                // but reports no ads.
                listener.adLoad(body.getData() != null && !body.getData().isEmpty());
            }

            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                ErrorLogger.log(tag, t);
                listener.adLoad(false);
            }
        });
    }
}
