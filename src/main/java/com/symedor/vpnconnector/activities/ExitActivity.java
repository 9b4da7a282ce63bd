/*
 * Asks whether to leave the app without a layout of its own: getLayoutId returns null, so
 * BaseActivity sets no content view and binds nothing, and the dialog is shown from onCreate. The
 * yes button calls finishAffinity and the no button calls finish.
 */
package com.symedor.vpnconnector.activities;

import android.os.Bundle;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.utils.DialogUtils;

/**
 * Asks whether to leave the app: yes closes the whole task, no goes back to the main screen.
 */
public class ExitActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.showDialog(this, getString(R.string.app_name), getString(R.string.msg_exit_app),
                getString(R.string.lbl_yes), getString(R.string.lbl_no), false,
                (dialog, which) -> finishAffinity(),
                (dialog, which) -> finish());
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }
}
