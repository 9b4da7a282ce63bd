/*
 * Shows a list of ads read from a stored JSON response and opens an ad's store link from a dialog.
 * onCreate binds the views, pads the header, installs an adapter with an empty list and a
 * please-wait message, then calls checkAdStatus with this activity as the OnAdLoaded listener.
 * When adLoad reports success, the stored JSON is parsed into adResponse and the ads of its first
 * data entry go to the adapter; otherwise an empty or error message is shown. Tapping the header
 * opens the privacy policy, but only after a successful load has set adResponse.
 */
package com.symedor.vpnconnector.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.adapter.AdsOfCategoryAdapter;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.model.AdDataResponse;
import com.symedor.vpnconnector.datalayers.model.AdsOfThisCategory;
import com.symedor.vpnconnector.datalayers.serverad.OnAdLoaded;
import com.symedor.vpnconnector.utils.AdImageBinder;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.view.CustomRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends BaseActivity implements OnAdLoaded {

    @BindView(R.id.rvAdvertise)
    CustomRecyclerView rvAdvertise;

    @BindView(R.id.rlAdsbyAdtorque)
    RelativeLayout rlAdsbyAdtorque;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    /**
     * Starts empty and is replaced by the parsed list on a successful load; bindAds hands this
     * same reference to the adapter.
     */
    List<AdsOfThisCategory> ads = new ArrayList<>();
    AdsOfCategoryAdapter adapter;
    /**
     * Stays null until adLoad succeeds; openPrivacyPolicy reads the privacy URL from it.
     */
    AdDataResponse adResponse;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_advertisement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the padding and adapter setup below, since both use the bound fields.
        ButterKnife.bind(this);
        // Top padding equals the status bar height, so the header content sits below the status
        // bar.
        rlAdsbyAdtorque.setPadding(0, getStatusBarHeight(this), 0, 0);
        setupAdapter();
        registerAdListener();
    }

    private void registerAdListener() {
        checkAdStatus(this);
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }

    private void setupAdapter() {

        // The adapter starts with an empty list and receives ads later through setAds. A tap shows
        // a dialog for that ad whose button opens the ad's store URL.
        adapter = new AdsOfCategoryAdapter(this, new ArrayList<>()) {
            @Override
            public void onItemClicked(int position, AdsOfThisCategory model) {
                DialogUtils.showAdDialog(AdvertisementActivity.this, model, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(model.getPlayStoreUrl());
                    }
                });
            }
        };
        rvAdvertise.setAdapter(adapter);
        rvAdvertise.setEmptyView(llEmptyViewMain);
        // Stays visible until adLoad replaces it with the ads or with an empty or error message.
        rvAdvertise.showEmptyMessage(getString(R.string.please_wait), true);
    }

    /**
     * Null or empty URLs are ignored, and any failure to start a viewer, such as no app handling
     * the URI, is swallowed, so the tap does nothing.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void adLoad(boolean isLoaded) {
        if (isLoaded) {
            // The UI is updated only while rvAdvertise is still bound.
            if (rvAdvertise != null) {
                String adResponseJson = AdImageBinder.getAdResponseJson(this);
                adResponse = new Gson().fromJson(adResponseJson, AdDataResponse.class);
                // Only the first data entry is read.
                ads = adResponse.getData().get(0).getAdsOfThisCategory();
                // An empty list binds nothing and says that there are no ads.
                if (ads.size() > 0) {
                    bindAds();
                } else {
                    rvAdvertise.showEmptyMessage(getString(R.string.msg_no_ads_found), false);
                }
            }
        } else {
            // On failure the empty view is attached again and shows a fixed error text.
            if (rvAdvertise != null) {
                rvAdvertise.setEmptyView(llEmptyViewMain);
                rvAdvertise.showEmptyMessage("Store Error", false);
            }
        }
    }

    private void bindAds() {
        adapter.setAds(ads);
    }

    @OnClick(R.id.rlAdsbyAdtorque)
    public void onViewClicked() {
        openPrivacyPolicy();
    }
    private void openPrivacyPolicy() {
        // Taps before a successful load do nothing, because the URL comes from adResponse.
        if(adResponse == null) return;

        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("url", adResponse.getPrivacyUrl());
        openActivity(intent);
    }
}
