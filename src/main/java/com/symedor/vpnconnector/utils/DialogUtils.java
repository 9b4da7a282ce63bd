/*
 * Builds and shows the app's dialogs. Plain alerts go through showDialog on a standard
 * AlertDialog. The rate, purchase, update and ad prompts all go through showActionDialog, which
 * inflates dialog_action, wires its two buttons and returns the image view, so each caller sets
 * its own picture: a drawable, or for ads a logo loaded by Glide. checkForUpdate chains the pieces
 * in order: it checks connectivity through FlagUtils, reads the installed package info and asks
 * PlayStoreChecker. It then shows either the update dialog, whose action opens the store, or a
 * toast.
 */
package com.symedor.vpnconnector.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.datalayers.model.AdsOfThisCategory;
import com.symedor.vpnconnector.update.PlayStoreChecker;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;

public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Shows a plain alert; an empty negativeText leaves out the negative button.
     */
    public static AlertDialog showDialog(Activity activity, String title, String message, String positiveText,
                                         String negativeText, boolean cancelable,
                                         DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positive);
        // TextUtils.isEmpty is true for both null and "", so either value drops the negative
        // button; showNoInternetDialog relies on this to get a single OK button.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negative);
        }
        AlertDialog dialog = builder.create();
        // The dialog is shown before it is returned, so the caller gets a live dialog it can
        // dismiss.
        dialog.show();
        return dialog;
    }

    public static void showNoInternetDialog(Activity activity) {
        // Cancelable and with null listeners, so the OK button only closes the alert.
        showDialog(activity, activity.getString(R.string.lbl_alert), activity.getString(R.string.dialog_no_internet),
                activity.getString(R.string.ok), "", true, null, null);
    }

    public static void showRateDialog(Activity activity, View.OnClickListener onRate) {
        // The picture is set on the returned image view after the dialog is already showing, so it
        // appears in place in the open dialog.
        showActionDialog(activity, activity.getString(R.string.dialog_rate_title),
                activity.getString(R.string.dialog_rate_message), activity.getString(R.string.dialog_rate_action), onRate)
                .setImageResource(R.drawable.ic_rate_us);
    }

    public static void showPurchaseDialog(Activity activity, View.OnClickListener onBuy) {
        showActionDialog(activity, activity.getString(R.string.dialog_purchase_title),
                activity.getString(R.string.dialog_purchase_message), activity.getString(R.string.dialog_purchase_action), onBuy)
                .setImageResource(R.drawable.ic_launcher);
    }

    public static void showUpdateDialog(Activity activity, String storeVersionName, View.OnClickListener onUpdate) {
        showActionDialog(activity, activity.getString(R.string.dialog_update_title),
                activity.getString(R.string.dialog_update_message, storeVersionName),
                activity.getString(R.string.dialog_update_action), onUpdate)
                .setImageResource(R.drawable.ic_launcher);
    }

    public static void showAdDialog(Activity activity, AdsOfThisCategory ad, View.OnClickListener onInstall) {
        ImageView image = showActionDialog(activity, ad.getAppName(), ad.getAppDescription(),
                activity.getString(R.string.dialog_install_action), onInstall);
        // Glide loads the logo asynchronously into the already shown dialog, and ic_launcher
        // stands in while it loads.
        Glide.with(activity).load(ad.getAppLogo()).apply(new RequestOptions().placeholder(R.drawable.ic_launcher)).into(image);
    }

    /**
     * Asks the store listing for a newer version and tells the user the outcome.
     */
    public static void checkForUpdate(Activity activity) {
        // When offline, the check stops here, before any package lookup or store request, and the
        // user gets the no-internet alert instead.
        if (!FlagUtils.isOnline(activity)) {
            showNoInternetDialog(activity);
            return;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, so packageInfo stays null and is still passed to the
            // checker.
            ErrorLogger.log(TAG, e);
        }
        // The callback reports hasUpdate and the store version name; when there is no update, a
        // null name is read as a failed check.
        new PlayStoreChecker(activity).checkForUpdate(packageInfo, (info, storeVersionName, storeVersionCode, hasUpdate) -> {
            if (hasUpdate) {
                showUpdateDialog(activity, storeVersionName, v -> FlagUtils.openPlayStore(activity));
            } else {
                // Example: hasUpdate false with the name "2.0" gives dialog_up_to_date, and
                // hasUpdate false with a null name gives dialog_update_check_failed.
                int message = storeVersionName == null ? R.string.dialog_update_check_failed : R.string.dialog_up_to_date;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows dialog_action; the action button dismisses and then calls onAction. Returns the
     * dialog's image view for the caller to fill.
     */
    private static ImageView showActionDialog(Activity activity, String title, String message, String actionText,
                                              View.OnClickListener onAction) {
        // Inflated with a null parent, because setView on the dialog becomes its host.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_action, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvDialogMessage)).setText(message);
        Button action = view.findViewById(R.id.btnDialogAction);
        action.setText(actionText);
        action.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so an action that starts an
            // activity or opens another dialog finds this one already closed.
            dialog.dismiss();
            onAction.onClick(v);
        });
        // Cancel only dismisses the dialog and calls no callback.
        view.findViewById(R.id.btnDialogCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // The lookup goes through the inflated layout rather than the dialog's window, so it does
        // not depend on the window's state.
        return view.findViewById(R.id.ivDialogImage);
    }
}
