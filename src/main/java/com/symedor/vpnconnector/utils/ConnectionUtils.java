/*
 * Reads the saved server selection from AppPref and the working-server count from the database.
 */
package com.symedor.vpnconnector.utils;

import android.text.TextUtils;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.application.BaseApplication;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;

public class ConnectionUtils {

    /** The country part of the saved selection (country<separator>ISO code<separator>IP), or "". */
    public static String getSelectedCountry() {
        String saved = AppPref.getInstance(BaseApplication.getInstance())
                .getValue("SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP", "");
        // split takes a regex, and "<separator>" contains no special characters, so it splits
        // literally. "Japan<separator>JP<separator>…" gives "Japan", and a value with no separator
        // comes back whole.
        return TextUtils.isEmpty(saved) ? "" : saved.split("<separator>")[0];
    }

    public static boolean isCountrySelected() {
        return !TextUtils.isEmpty(getSelectedCountry());
    }

    public static String getPreferredCountry() {
        // Falls back to the lbl_any_country string when the saved country part is empty.
        return isCountrySelected() ? getSelectedCountry()
                : BaseApplication.getInstance().getString(R.string.lbl_any_country);
    }

    /** Seconds a connect attempt may take before the app gives up. */
    public static long getConnectionTimeout() {
        return 30;
    }

    /** True when another working server is there to try. */
    public static boolean shouldSuggestAnotherServer() {
        // Queries getWorkingServers synchronously on the calling thread; exactly one working
        // server gives false.
        return AppDatabase.getInstance(BaseApplication.getInstance()).serverDao().getWorkingServers().size() > 1;
    }
}
