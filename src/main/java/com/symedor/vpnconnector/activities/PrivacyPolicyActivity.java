/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a screen
 * with a toolbar. Whether the intent carries "isFromSetting" decides which title string the
 * toolbar shows. Back navigation is reached through both the end icon and the action bar's home
 * button.
 */
package com.symedor.vpnconnector.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;

/**
 * Lint is silenced because setupWebView turns JavaScript on for the loaded page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrivacyPolicyActivity extends BaseActivity {

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.wvAll)
    WebView wvAll;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_webview_all;
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tbMain and wvAll are used right after super.onCreate, so they must already be bound by
        // then. The toolbar gets top padding equal to getStatusBarHeight's result.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);

        setupLayout();
        setupWebView();
    }

    private void setupLayout() {
        setupToolbar();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wvAll.getLayoutParams();
        wvAll.setLayoutParams(layoutParams);
        setupWebView();
    }

    private void setupToolbar() {
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("isFromSetting")) {
            tvToolbarTitle.setText(getString(R.string.privacy_policy));
        } else {
            tvToolbarTitle.setText(getString(R.string.ad_privacy_policy));
        }
        // The home-as-up arrow is enabled only when an action bar exists; without one this step is
        // skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * An initial scale of 1 together with overview mode and a wide viewport lays the page out at
     * its own width and shows it zoomed out to fit the screen. Built-in zoom controls let the user
     * zoom back in.
     */
    private void setupWebView() {
        if (getIntent() == null) finish();
        wvAll.clearCache(true);
        wvAll.getSettings().setJavaScriptEnabled(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        wvAll.setInitialScale(1);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        wvAll.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * ivEnd is the only view bound to this handler, so any other id falls through the switch
     * without effect.
     */
    @OnClick(R.id.ivEnd)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
        }
    }

    /**
     * The home button triggers back navigation first, and the item is then still passed on to the
     * superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
