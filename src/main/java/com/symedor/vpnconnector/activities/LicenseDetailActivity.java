/*
 * Shows the library licences from the string array library_licenses in a plain ListView. The
 * toolbar's top padding is set to the status bar height so its content sits below the status bar.
 * The end icon goes back, and the screen takes no part in the ad flows, returning null from
 * getActivityCallbacks.
 */
package com.symedor.vpnconnector.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;

/**
 * Lists the libraries the app uses and their licences.
 */
public class LicenseDetailActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_license_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar tbMain = findViewById(R.id.tbMain);
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(R.string.lbl_license_and_credits);
        findViewById(R.id.ivEnd).setOnClickListener(view -> onBackPressed());
        ListView lvLicense = findViewById(R.id.lvLicense);
        lvLicense.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.library_licenses)));
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }
}
