/*
 * Shows a list of servers in one of two modes, picked by intent extras: saved bookmarks, or all
 * servers in the country of a server passed in the intent. onCreate reads the extras, sets up the
 * toolbar, then starts LoadServersTask, which shows a progress dialog, queries the database off
 * the main thread and builds the adapter back on the UI thread. Tapping a row opens
 * ServerDetailsActivity with request code 2, and in bookmark mode a result code of 100 removes
 * that row. The list, the last opened position and a shared tap timestamp are the state these
 * paths share.
 */
package com.symedor.vpnconnector.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.adapter.ServerListAdapter;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.AdUtils;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ServerListActivity extends BaseActivity implements ActivityCallbacks {

    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.rvServer)
    CustomRecyclerView rvServer;
    @BindView(R.id.ivEmptyImage)
    AppCompatImageView ivEmptyImage;
    @BindView(R.id.pbLoader)
    ProgressBar pbLoader;
    @BindView(R.id.tvEmptyTitle)
    AppCompatTextView tvEmptyTitle;
    @BindView(R.id.tvEmptyDescription)
    AppCompatTextView tvEmptyDescription;
    @BindView(R.id.btnEmpty)
    AppCompatButton btnEmpty;
    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.llSave)
    LinearLayout llSave;
    @BindView(R.id.ivCountryFlag)
    AppCompatImageView ivCountryFlag;
    /**
     * Replaced by the task's result; the adapter is built over this same list object, so rows
     * removed from it here appear after notifyDataSetChanged.
     */
    List<Server> servers = new ArrayList<>();
    ServerListAdapter adapter;
    /**
     * Stays null unless the intent carries it, yet setupContent and the background query
     * dereference it whenever showBookmarks is false, so country mode needs the extra.
     */
    private Server selectedServer = null;

    /**
     * False by default, so an intent without the extra opens country mode.
     */
    private boolean showBookmarks = false;

    private ProgressDialog progressDialog;

    /**
     * Stays -1 until a row is opened; onActivityResult removes the entry at this index.
     */
    private int selectedPosition = -1;

    /**
     * Shared by openServer and removeServer, so a tap on either blocks both for the next 1.5
     * seconds.
     */
    private long lastClickTime = 0;
    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_serverlist;
    }

    @Override
    public void refreshAds() {
        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);

        // Must be set before setupContent, because FlagUtils.setFlag and the divider drawable in
        // onPostExecute read it.
        context = this;

        setupContent();
    }

    /**
     * readIntentExtras has to run before the mode check below, or showBookmarks and selectedServer
     * would still hold their defaults.
     */
    private void setupContent() {
        loadAds();

        readIntentExtras();

        if (showBookmarks) {
            ivCountryFlag.setVisibility(View.GONE);
            tvToolbarTitle.setText(getString(R.string.lbl_bookmarks));
        } else {
            ivCountryFlag.setVisibility(View.VISIBLE);
            tvToolbarTitle.setText(selectedServer.getCountryLong());
            FlagUtils.setFlag(context, getResources(), ivCountryFlag, selectedServer.getCountryShort(), getPackageName());
        }

        // Runs on the thread-pool executor, so the load starts without waiting behind other tasks
        // on the default serial executor.
        new LoadServersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each extra is read only when present, so a missing extra leaves the field's default (null
     * server, bookmarks off).
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra(Server.class.getCanonicalName())) {
                selectedServer = intent.getParcelableExtra(Server.class.getCanonicalName());
            }

            if (intent.hasExtra(getString(R.string.intent_extra_show_bookmarks))) {
                showBookmarks = intent.getBooleanExtra(getString(R.string.intent_extra_show_bookmarks), false);
            }
        }
    }

    /**
     * The message depends on the mode: bookmark mode and country mode each use their own text.
     */
    private void showEmptyMessage() {
        rvServer.setEmptyView(llEmptyViewMain);

        if (showBookmarks) {
            rvServer.showEmptyMessage(
                    getString(R.string.msg_no_bookmarks_found), false);
        } else {
            rvServer.showEmptyMessage(
                    getString(R.string.msg_no_records_found), false);
        }
    }

    @OnClick(R.id.ivEnd)
    public void onViewClicked(View view) {
        // ivEnd is the only view wired to this handler, so the id check only guards against other
        // callers.
        if (view.getId() == R.id.ivEnd) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the one used in openServer; the row is removed only in bookmark
        // mode with result code 100. Example: with three bookmarks and row 1 opened, that result
        // leaves two rows. The isEmpty check guards the remove call.
        if (requestCode == 2 && resultCode == 100 && showBookmarks && !servers.isEmpty()) {
            servers.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing is not left attached to a
        // destroyed activity.
        hideProgressDialog();
        super.onDestroy();
    }

    private void hideProgressDialog() {
        // Null until the first showProgressDialog, so this is safe to call even if loading never
        // started.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog(String message) {
        // Each call makes a new dialog and overwrites the field, so only the latest one can be
        // dismissed later.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable, so the user cannot dismiss it until the load ends and hideProgressDialog
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void loadAds() {
        // The banner loads only when the stored consent flag is true; otherwise its container is
        // hidden. refreshAds runs this same check again.
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {

            AdUtils.showBannerAd(rlAds, this);
        } else {
            rlAds.setVisibility(View.GONE);
        }
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return this;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread. The
     * database queries run on the worker thread, and only onPostExecute touches views.
     */
    public class LoadServersTask extends AsyncTask<Void, Void, List<Server>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.please_wait));
        }

        @Override
        protected List<Server> doInBackground(Void... voids) {
            // Bookmark mode converts each stored bookmark to a Server; no bookmarks gives an empty
            // list, which later shows the empty message.
            if (showBookmarks) {
                List<BookmarkServer> bookmarkServers = AppDatabase.getInstance(ServerListActivity.this).bookmarkServerDao().getAll();
                List<Server> servers = new ArrayList<>();

                if (!bookmarkServers.isEmpty()) {
                    for (BookmarkServer bookmarkServer : bookmarkServers) {
                        servers.add(Server.fromBookmarkServer(bookmarkServer));
                    }
                }

                return servers;
            } else {
                // Country mode queries by the short country code of the server passed in the
                // intent.
                return AppDatabase.getInstance(ServerListActivity.this).serverDao().getByCountryCodeSortedByQuality(selectedServer.getCountryShort());
            }
        }

        @Override
        protected void onPostExecute(List<Server> servers) {
            super.onPostExecute(servers);

            // Skips all view and dialog work once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                // The task's list replaces the activity's list, and the adapter below uses that
                // same instance.
                ServerListActivity.this.servers = servers;

                adapter = new ServerListAdapter(ServerListActivity.this, ServerListActivity.this.servers, showBookmarks) {
                    @Override
                    protected void openServer(int position, Server item) {
                        // Ignore repeated taps within 1.5 seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            // Example: a tap at 10,000 ms records that time; a tap at 11,000 ms is
                            // ignored (1,000 < 1,500); a tap at 11,600 ms goes through.
                            return;
                        }
                        // The time is recorded only after a tap is accepted, so ignored taps do
                        // not extend the wait.
                        lastClickTime = SystemClock.elapsedRealtime();

                        // Saved so onActivityResult knows which row to remove when the details
                        // screen returns.
                        selectedPosition = position;
                        Intent intent = new Intent(ServerListActivity.this, ServerDetailsActivity.class);
                        intent.putExtra(Server.class.getCanonicalName(), item);
                        // Request code 2 is what onActivityResult checks for.
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    protected void removeServer(final int position, final Server server) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        // Both dialog buttons forward to the private methods below; position and
                        // server are captured when the dialog opens.
                        DialogInterface.OnClickListener deleteListener = (dialog, which) -> deleteBookmark(server, position, dialog, which);

                        DialogInterface.OnClickListener cancelListener = (dialog, which) -> ignoreClick(dialog, which);

                        DialogUtils.showDialog(ServerListActivity.this, getString(R.string.lbl_alert), getString(R.string.msg_bookmark_delete_confirmation), getString(R.string.lbl_delete), getString(R.string.cancel), false,
                          deleteListener, cancelListener);

                    }

                    // The row is removed only when the delete matched at least one stored bookmark
                    // by IP and country code, so the list stays in step with the database.
                    private void deleteBookmark(Server server, int position, DialogInterface dialog, int which) {
                        if (!ServerListActivity.this.servers.isEmpty()) {
                            int affectedRows = AppDatabase.getInstance(ServerListActivity.this).bookmarkServerDao().deleteByIpAndCountry(server.getIp(), server.getCountryShort());
                            if (affectedRows > 0) {
                                ServerListActivity.this.servers.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // No-op for the cancel button; nothing changes when the user backs out.
                    private void ignoreClick(DialogInterface dialog, int which) {
                    }
                };

                // Made visible only after data arrives, right before the adapter is set.
                rvServer.setVisibility(View.VISIBLE);

                // Vertical divider drawn between rows, using the app's own divider drawable
                // instead of the default.
                DividerItemDecoration itemDecoration = new DividerItemDecoration(rvServer.getContext(), DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.drawable_server_divider));

                rvServer.addItemDecoration(itemDecoration);
                rvServer.setAdapter(adapter);

                // Called after setAdapter so the empty view reflects the loaded list, then the
                // dialog from onPreExecute is dismissed.
                showEmptyMessage();
                hideProgressDialog();
            }
        }
    }
}
