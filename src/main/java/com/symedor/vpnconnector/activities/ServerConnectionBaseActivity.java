/*
 * Supplies the shared VPN steps for the connection screens: choosing a server, turning its config
 * into a profile, getting the user's permission, and starting or stopping OpenVPN. The usual order
 * is selectServer, then applyVpnConfig to set vpnProfile, then requestVpnPermission, whose result
 * path in onActivityResult launches that profile. The running service is reached through the
 * static vpnService, bound in onResume and unbound in onPause, and disconnectVpn uses it.
 * queryCityInfo sends a server's IP to ip-api.com, and saveCityInfo writes the returned location
 * into the Room database and the Server objects.
 */
package com.symedor.vpnconnector.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitInterface;
import com.symedor.vpnconnector.datalayers.retrofit.RetrofitProvider;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.room.AppDatabase;
import com.symedor.vpnconnector.room.dao.ServerDao;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.ConnectionUtils;
import com.symedor.vpnconnector.utils.DialogUtils;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.logging.ErrorLogger;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base activity with VPN connection helpers shared by the server connection screens.
 */
public abstract class ServerConnectionBaseActivity extends BaseActivity {

    /**
     * Static, so the value outlives any single activity instance and is visible to every subclass.
     */
    public static Server currentServer;

    /**
     * Static and set only while a binding is connected, cleared on disconnect and absent while
     * paused, so every caller must check for null.
     */
    public static OpenVPNService vpnService;
    /**
     * Set false in onResume and true in onPause, so subclasses can tell whether the screen is in
     * the foreground.
     */
    public boolean paused;
    /**
     * Written only by a successful applyVpnConfig and read by onActivityResult, so it must be set
     * before permission is requested.
     */
    public VpnProfile vpnProfile;

    /**
     * Records whether bindService succeeded, so onPause unbinds only a live binding; unbinding a
     * connection that is not bound throws IllegalArgumentException.
     */
    private boolean serviceBound = false;

    private String logTag = "ServerConnectionBaseActivity";

    /**
     * Casts the binder to OpenVPNService.LocalBinder, which relies on the service answering the
     * START_SERVICE action with that binder.
     */
    protected ServiceConnection vpnServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A static field, so the screen bound most recently replaces the reference for all
            // instances.
            vpnService = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpnService = null;
        }

    };

    /**
     * The default is no layout; subclasses with a screen override it.
     */
    @Override
    protected Integer getLayoutId() {
        return null;
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Binds on every resume and unbinds on every pause, so the service reference is held only
        // while this screen is in the foreground.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // bindService returns false when the binding cannot be made, and onPause then skips the
        // unbind.
        serviceBound = this.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (serviceBound) {
            // Cleared before unbinding so a repeated pause cannot unbind the same connection
            // twice.
            serviceBound = false;
            unbindService(vpnServiceConnection);
        }
    }

    /**
     * Called if VPN user permission is denied.
     */
    protected abstract void onVpnPermissionDenied();

    /**
     * Asks user for VPN connection permission.
     */
    protected void requestVpnPermission() {

        // Returns null when the user has already granted this app VPN permission, otherwise an
        // intent for the system consent dialog.
        Intent permissionIntent = VpnService.prepare(this);

        if (permissionIntent != null) {

            // The state is published before the dialog opens, so status listeners show that the
            // connection waits for the user.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "",
                    R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);

            try {
                // Request code 70 must match the checks in onActivityResult, which start the VPN
                // on success.
                startActivityForResult(permissionIntent, 70);
            } catch (ActivityNotFoundException ane) {
                // No handler for the consent dialog is only logged, and onVpnPermissionDenied is
                // not called in this case.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Permission is already granted, so the result handler is called directly with
            // RESULT_OK and the connection starts through the same path as after the dialog.
            onActivityResult(70, RESULT_OK, null);
        }
    }

    protected void disconnectVpn() {
        // The profile is marked disconnected first, even when no service is bound to stop.
        ProfileManager.setConnectedVpnProfileDisconnected(this);

        // Checks both the service reference and the value returned by getManagement() before using it.
        if (vpnService != null && vpnService.getManagement() != null)
            vpnService.getManagement().stopVPN(false);
    }

    /**
     * Applies VPN configuration, so it is ready for connection later.
     *
     * @param server {@link Server} with {@link Server#getConfigData()} with information,
     *               needed for connecting to VPN server.
     *               This information is encoded as a base64 string. We decode it and parse it to
     *               a {@link VpnProfile} variable.
     * @return <code>true</code> if applied successfully, <code>false</code> otherwise.
     */
    protected boolean applyVpnConfig(Server server) {
        byte[] config;

        // Any decoding failure, including missing data or malformed base64, returns false and
        // leaves vpnProfile unchanged.
        try {
            config = Base64.decode(server.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            ErrorLogger.log(logTag, e);
            return false;
        }

        ConfigParser configParser = new ConfigParser();
        // The decoded bytes are read as text with the platform's default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(config));

        try {
            configParser.parseConfig(inputStreamReader);
            // vpnProfile must be set before requestVpnPermission, because onActivityResult
            // launches whatever profile this field holds. If parsing or conversion throws, the
            // field keeps its previous value and nothing is added to ProfileManager.
            vpnProfile = configParser.convertProfile();
            // The profile takes the server's long country name as its display name.
            vpnProfile.mName = server.getCountryLong();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            ErrorLogger.log(logTag, e);
            return false;
        }

        return true;
    }

    /**
     * Saves selected country info to {@link AppPref}.
     *
     * @param clear   if <code>true</code>, clears current selection.
     * @param countryName chosen country name.
     * @param server  {@link Server} with country info.
     */
    protected void saveSelectedCountry(boolean clear, String countryName, Server server) {
        // The selection is stored as one string of three parts joined by "<separator>", e.g. a
        // country name, then the server's short country code, then its IP.
        AppPref appPref = AppPref.getInstance(this);

        if (clear) {
            appPref.setValue("SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP", "");
        } else {
            appPref.setValue("SELECTED_VPN_COUNTRY_NAME_WITH_ISO_IP", countryName + "<separator>" + server.getCountryShort() +
                    "<separator>" + server.getIp());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for code 70, including the user cancelling the dialog,
        // is reported as denial.
        if (resultCode == RESULT_OK) {
            if (requestCode == 70) {
                // Launches with the base context and the vpnProfile set earlier by applyVpnConfig.
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        } else {
            if (requestCode == 70) {
                onVpnPermissionDenied();
            }
        }
    }

    /**
     * Hook for subclasses; runs from the network callback only when saveCityInfo returns true.
     */
    protected void onCityInfoSaved() {
    }

    /**
     * Loads city info for single {@link Server} by sending request to <code>http://ip-api.com</code>.
     *
     * @see #queryCityInfo(List)
     */
    protected void queryCityInfoFor(Server server) {
        // Wraps the single server so it takes the same path as a list.
        List<Server> servers = new ArrayList<>();
        servers.add(server);
        queryCityInfo(servers);
    }

    /**
     * Loads city info for countries by sending request to <code>http://ip-api.com</code>.
     */
    protected void queryCityInfo(List<Server> servers) {
        JSONArray jsonData = new JSONArray();
        // Stays empty when the list is empty or every entry failed to serialize, and then no
        // request is sent.
        String queriedIp = "";

        for (Server server : servers) {
            JSONObject query = new JSONObject();
            try {
                queriedIp = server.getIp();
                query.put("query", server.getIp());
                // The device's current language is sent with each query.
                query.put("lang", Locale.getDefault().getLanguage());
                jsonData.put(query);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            break; // only the first server that could be added is queried
        }

        // A string-returning service, so the body arrives as raw text and is parsed with JSONArray
        // below.
        RetrofitInterface apiService =
                RetrofitProvider.createServiceString(RetrofitInterface.class, "http://ip-api.com/");

        if (!TextUtils.isEmpty(queriedIp)) {

            // The JSON array is posted as the request body with a JSON media type.
            Call<String> cityInfoCall = apiService.getCityInfo(RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), jsonData.toString()));
            cityInfoCall.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // A missing body is ignored silently; an unparsable body is printed and saving
                    // is skipped.
                    if (response != null && response.body() != null) {

                        ErrorLogger.log("Response", "Response::::" + response.body());

                        JSONArray jsonUpdatedInfo = null;

                        try {
                            jsonUpdatedInfo = new JSONArray(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The same list passed in is reused here, so saveCityInfo matches response
                        // positions against it.
                        boolean cityLoaded = jsonUpdatedInfo != null && saveCityInfo(jsonUpdatedInfo, servers);

                        if (cityLoaded) {
                            // Runs in the Retrofit callback, which is after queryCityInfo has
                            // already returned.
                            onCityInfoSaved();
                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    ErrorLogger.log(logTag, t);
                }
            });
        }
    }

    /**
     * Selects a random {@link Server}, based on current country selection.
     *
     * @return selected server or <code>null</code>.
     */
    public Server selectServer() {
        // Uses the context field that BaseActivity.onCreate set, so this must not be called before
        // onCreate.
        ServerDao serverDao = AppDatabase.getInstance(context).serverDao();

        // A selected country restricts the pool to that country; otherwise all working servers are
        // candidates.
        if (ConnectionUtils.isCountrySelected()) {
            return pickRandomServer(serverDao.getByCountry(ConnectionUtils.getSelectedCountry()));
        } else {
            return pickRandomServer(serverDao.getWorkingServers());
        }
    }

    /**
     * Does nothing for a null server, so a null result from selectServer can be passed straight
     * in.
     */
    public void openServerDetails(Server server, boolean fastConnect, boolean autoConnect) {
        if (server != null) {
            // The server is stored under its class's canonical name, and the two flags under
            // string-resource keys, so the receiving screen must read the same keys.
            Intent intent = new Intent(this, ServerDetailsActivity.class);
            intent.putExtra(Server.class.getCanonicalName(), server);
            intent.putExtra(getString(R.string.intent_extra_fast_connection), fastConnect);
            intent.putExtra(getString(R.string.intent_extra_auto_connection), autoConnect);
            startActivity(intent);
        }
    }

    /**
     * Selects a random {@link Server} from given one, based on their quality.
     *
     * @param list server list to choose from.
     * @return random server or <code>null</code>.
     */
    public Server pickRandomServer(List<Server> list) {
        List<Server> goodQuality = new ArrayList<>();
        List<Server> normalQuality = new ArrayList<>();
        List<Server> badQuality = new ArrayList<>();

        // Quality values other than 1, 2 and 3 match no case and such servers are never picked.
        for (Server s : list) {
            switch (s.getQuality()) {
                case 1:
                    badQuality.add(s);
                    break;

                case 2:
                    normalQuality.add(s);
                    break;

                case 3:
                    goodQuality.add(s);
                    break;
            }
        }

        // Makes a new Random on every call.
        Random random = new Random();
        Server server = null;

        // Strict tiers: a normal server is chosen only if no good one exists, and a bad one only
        // if neither exists. Within a tier the choice is uniform, e.g. two good servers give each
        // a chance of 1/2 however many normal ones there are. Returns null for an empty list.
        if (!goodQuality.isEmpty()) {
            server = goodQuality.get(random.nextInt(goodQuality.size()));
        } else if (!normalQuality.isEmpty()) {
            server = normalQuality.get(random.nextInt(normalQuality.size()));
        } else if (!badQuality.isEmpty()) {
            server = badQuality.get(random.nextInt(badQuality.size()));
        }

        return server;
    }

    /**
     * Saves city info (city name, region name, geo coordinates) for given servers.
     *
     * @param jsonData   JSON data sent from external service <code>ip-api.com</code> API.
     * @param serverList list of servers to save info per each to.
     * @return <code>true</code> if city info is saved, <code>false</code> otherwise.
     */
    public boolean saveCityInfo(JSONArray jsonData, List<Server> serverList) {
        // Each entry leads to its own updateLocation call on the DAO.
        ServerDao serverDao = AppDatabase.getInstance(this).serverDao();
        boolean cityLoaded = false;

        // Entry i updates serverList.get(i), so the response must be in request order and must not
        // have more entries than serverList.
        for (int i = 0; i < jsonData.length(); i++) {
            try {
                // Re-parsing the entry's text turns any element into a JSONObject; an entry that
                // is not an object throws JSONException and is skipped.
                JSONObject obj = new JSONObject(jsonData.get(i).toString());

                // A missing "city", "regionName", "lat", "lon" or "query" throws JSONException and
                // skips that entry.
                String city = obj.get("city").toString();

                // The database row is matched by the "query" IP echoed back, not by position.
                serverDao.updateLocation(city,
                        obj.get("regionName").toString(),
                        obj.getDouble("lat"),
                        obj.getDouble("lon"),
                        obj.get("query").toString());

                // Also updates the in-memory Server, so callers holding the list see the city
                // without reloading it.
                serverList.get(i).setCity(city);

                cityLoaded = true;

            } catch (JSONException e) {
                // The result reflects the last entry: a failure there returns false even if
                // earlier entries were saved.
                cityLoaded = false;
                e.printStackTrace();
            }
        }

        return cityLoaded;
    }

    /**
     * Checks network, shows dialog if not available.
     *
     * @return <code>true</code> if network is available, <code>false</code> otherwise.
     */
    public boolean isNetworkAvailable() {

        // Shows the network dialog as a side effect before returning false.
        if (!FlagUtils.isOnline(this)) {
            // The dialog uses this activity as its context.
            DialogUtils.showNoInternetDialog(this);
            return false;
        }

        return true;
    }
}
