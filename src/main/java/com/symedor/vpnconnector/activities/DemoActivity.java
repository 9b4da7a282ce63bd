/*
 * Shows one promotion screen built from the stored ad JSON. The logo, description and button text
 * come from its change-status part, and tapping llAllApps opens that part's store URL. Pressing
 * back closes the whole task with finishAffinity instead of returning to an earlier screen.
 */
package com.symedor.vpnconnector.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.model.AdDataResponse;
import com.symedor.vpnconnector.datalayers.model.ChangeStatus;
import com.symedor.vpnconnector.utils.AdImageBinder;
import com.google.gson.Gson;

public class DemoActivity extends BaseActivity {
    @BindView(R.id.ivLogo)
    AppCompatImageView ivLogo;

    @BindView(R.id.tvName)
    AppCompatTextView tvName;

    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;

    @BindView(R.id.tvNavigate)
    AppCompatTextView tvNavigate;

    /**
     * Parsed in loadDemoContent; the click handler reads it again for the store URL.
     */
    AdDataResponse adResponse;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_demo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDemoContent();
    }

    private void loadDemoContent() {
        String adResponseJson = AdImageBinder.getAdResponseJson(DemoActivity.this);
        adResponse = new Gson().fromJson(adResponseJson, AdDataResponse.class);
        ChangeStatus changeStatus = adResponse.getChangeStatus();
        try {
            // A failed image load is printed and skipped, so the text fields below are still
            // filled.
            Glide.with(this).load(changeStatus.getAppLogo()).into(ivLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvDescription.setText(changeStatus.getDescription());

        // Button text may hold "name##action"
        if (changeStatus.getButtonText().split("##").length == 2) {
            String display[] = changeStatus.getButtonText().split("##");
            tvName.setText(display[0]);
            tvNavigate.setText(display[1]);
        } else {
            tvNavigate.setText(changeStatus.getButtonText());
        }
    }

    private void openUrl(String url) {
        // Null or empty URLs are ignored, and a failure to start a viewer is swallowed.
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
    public void onBackPressed() {
        // Finishes this activity together with every activity below it in the same task.
        finishAffinity();
    }

    @OnClick(R.id.llAllApps)
    public void onViewClicked() {
        openUrl(adResponse.getChangeStatus().getPlayStoreUrl());
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }
}
