/*
 * Looks for a newer release by downloading the app's store page and scraping two values out of its
 * HTML. checkForUpdate sends the request on the client from RetrofitProvider. The callbacks run on
 * OkHttp's background thread, where they extract the version name and code. deliver compares the
 * code with the installed one and posts the answer through mainHandler.
 */
package com.symedor.vpnconnector.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.symedor.vpnconnector.datalayers.retrofit.RetrofitProvider;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the app's store listing and compares its version code with the installed one.
 */
public class PlayStoreChecker {

    private static final String TAG = "PlayStoreChecker";
    /**
     * Captures the text between the div tags with surrounding whitespace trimmed, so "<div
     * itemprop=\"softwareVersion\"> 2.1 </div>" gives "2.1".
     */
    private static final Pattern VERSION_NAME = Pattern.compile("<div itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*</div>");
    /**
     * Captures digits only, so content="57" gives "57".
     */
    private static final Pattern VERSION_CODE = Pattern.compile("<meta itemprop=\"versionCode\" content=\"(\\d+)\"");

    public interface OnUpdateCheckListener {
        void onUpdateChecked(PackageInfo packageInfo, String storeVersionName, String storeVersionCode, boolean hasUpdate);
    }

    private final Context context;
    /**
     * Bound to the main looper, so results posted from OkHttp's worker thread reach the listener
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayStoreChecker(Context context) {
        this.context = context;
    }

    /**
     * Calls the listener on the main thread; a failed check reports null name and code.
     */
    public void checkForUpdate(PackageInfo installed, OnUpdateCheckListener listener) {
        // Plain http: the listing is reached through the configured HTTP proxy.
        Request request = new Request.Builder()
                .url("http://play.google.com/store/apps/details?id=" + context.getPackageName())
                .build();
        RetrofitProvider.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorLogger.log(TAG, e);
                deliver(listener, installed, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed unread so its connection is released, then reported as
                // a failed check; a 404, for example, logs "store listing HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    ErrorLogger.log(TAG, "store listing HTTP " + response.code());
                    deliver(listener, installed, null, null);
                    return;
                }
                // string() reads the whole body and closes it.
                String html = response.body().string();
                Matcher name = VERSION_NAME.matcher(html);
                Matcher code = VERSION_CODE.matcher(html);
                // Both patterns must match, each taking its first occurrence in the page, and one
                // match without the other counts as a failed check.
                if (name.find() && code.find()) {
                    deliver(listener, installed, name.group(1), code.group(1));
                } else {
                    ErrorLogger.log(TAG, "store listing has no version");
                    deliver(listener, installed, null, null);
                }
            }
        });
    }

    private void deliver(OnUpdateCheckListener listener, PackageInfo installed, String name, String code) {
        // hasUpdate is false whenever installed or code is null. Otherwise it compares the
        // numbers, so store "57" against installed 56 gives true and "56" gives false.
        boolean hasUpdate = installed != null && code != null && Integer.parseInt(code) > installed.versionCode;
        mainHandler.post(() -> listener.onUpdateChecked(installed, name, code, hasUpdate));
    }
}
