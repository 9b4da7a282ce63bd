/*
 * Lists VPN servers in a RecyclerView, either as plain server rows or as bookmark rows, chosen
 * once by the constructor flag. A Filter narrows the list by country. Two list fields share the
 * data: allServers keeps the list passed in and is what the filter searches. servers is what rows
 * are drawn and counted from, and each filter result replaces it. Row taps and delete taps look up
 * the server at the tapped position in servers and pass both to the subclass's openServer or
 * removeServer.
 */
package com.symedor.vpnconnector.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.FlagUtils;
import com.symedor.vpnconnector.utils.NetworkIconUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ServerListAdapter extends RecyclerView.Adapter implements Filterable {
    private Context context;
    /**
     * Starts as the same list object as allServers; after a filter run it is a fresh copy of the
     * matches, so positions refer to the filtered order.
     */
    private List<Server> servers;
    private List<Server> allServers;
    /**
     * Fixed at construction; decides which half of the row layout every bind shows.
     */
    private boolean showBookmarks = false;
    private String packageName;
    private Resources resources;


    public ServerListAdapter(Context context, List<Server> servers, boolean showBookmarks) {
        this.context = context;
        // Resources and package name are cached once because every bind resolves strings and
        // drawables through them.
        resources = context.getResources();
        packageName = context.getPackageName();
        this.servers = servers;
        allServers = servers;
        this.showBookmarks = showBookmarks;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServerViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from createServerViewHolder through onCreateViewHolder, so this cast
        // holds unless a subclass override returns another type.
        bindServerView((MyViewHolder) holder, position);
    }


    public MyViewHolder createServerViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_view, parent, false);
        return new MyViewHolder(v);
    }


    public void bindServerView(MyViewHolder holder, int position) {
        final Server server = servers.get(position);

        // Every visibility is set in both branches because a recycled holder keeps whatever state
        // its previous bind left. Bookmark rows show the flag, country, city, bookmark network
        // icon and delete button and hide the user count; plain rows do the reverse.
        if (showBookmarks) {
            holder.llUserInfo.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.llServerInfo.setVisibility(View.GONE);
            holder.llBookmarkServerInfo.setVisibility(View.VISIBLE);
            holder.ivCountryFlag.setVisibility(View.VISIBLE);
            holder.ivNetwork.setVisibility(View.GONE);
            holder.ivTotalUsers.setVisibility(View.GONE);
            holder.tvTotalUsers.setVisibility(View.GONE);
            holder.tvCountryName.setText(server.getCountryLong());
            holder.tvCityName.setText(server.getCity());
            // The host-name label is upper-cased and joined to the value with " : ", so a host h1
            // shows the label in capitals followed by " : h1".
            holder.tvVPNNameBookmark.setText(String.format("%s : %s", resources.getString(R.string.lbl_host_name).toUpperCase(), server.getHostName()));
            holder.tvIpBookmark.setText(String.format("%s : %s", resources.getString(R.string.lbl_ip), server.getIp()));

            // The icon is found by drawable name built from the server quality; if building or
            // resolving that name throws, the row falls back to ic_connect_inactive.
            try {
                holder.ivNetworkBookmark.setImageResource(resources.getIdentifier(
                        NetworkIconUtil.getNetworkIconName(server.getQuality()), "drawable", packageName));
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivNetworkBookmark.setImageResource(R.drawable.ic_connect_inactive);
            }

            // Flags appear in bookmark mode only and are looked up from the short country code.
            FlagUtils.setFlag(context, resources, holder.ivCountryFlag, server.getCountryShort(), packageName);
        } else {
            holder.llUserInfo.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.llServerInfo.setVisibility(View.VISIBLE);
            holder.llBookmarkServerInfo.setVisibility(View.GONE);
            holder.ivCountryFlag.setVisibility(View.GONE);
            holder.ivNetwork.setVisibility(View.VISIBLE);
            holder.ivTotalUsers.setVisibility(View.VISIBLE);
            holder.tvTotalUsers.setVisibility(View.VISIBLE);
            holder.tvVPNName.setText(String.format("%s : %s", resources.getString(R.string.lbl_host_name).toUpperCase(), server.getHostName()));
            holder.tvTotalUsers.setText(server.getTotalUsers());
            holder.tvIp.setText(String.format("%s : %s", resources.getString(R.string.lbl_ip), server.getIp()));

            try {
                holder.ivNetwork.setImageResource(resources.getIdentifier(
                        NetworkIconUtil.getNetworkIconName(server.getQuality()), "drawable", packageName));
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivNetwork.setImageResource(R.drawable.ic_connect_inactive);
            }
        }

        // Both listeners pass the bind-time position, and the handlers read the server from
        // servers at tap time.
        holder.rlMain.setOnClickListener(view -> onRowClicked(position, view));
        holder.ivDelete.setOnClickListener(view -> onDeleteClicked(position, view));
    }


    private void onRowClicked(int position, View v) {
        openServer(position, servers.get(position));
    }

    private void onDeleteClicked(int position, View v) {
        removeServer(position, servers.get(position));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }


    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; android.widget.Filter runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                Set<Server> serverSet = new HashSet<>();
                // Example: "  Uni   DE " trims to "Uni   DE", lowers to "uni   de", collapses runs
                // of spaces to "uni de" and splits into uni and de; the set then drops repeated
                // words.
                String[] keywords = constraint.toString().trim().toLowerCase().replaceAll(" +", " ").split(" ");
                Set<String> keywordSet = new HashSet<>(Arrays.asList(keywords));

                // A server matches when any keyword appears in its country name or country code
                for (Server server : allServers) {
                    for (String keyword : keywordSet) {
                        keyword = keyword.trim();

                        if (!keyword.isEmpty()) {
                            // Matching is a case-insensitive substring test, so de matches the
                            // code DE as well as any country name containing those letters.
                            if (server.getCountryLong().toLowerCase().contains(keyword) || server.getCountryShort().toLowerCase().contains(keyword)) {
                                serverSet.add(server);
                            }
                        }
                    }
                }

                // Servers are collected in a HashSet, so one matched by several keywords appears
                // once. The result order does not follow allServers. A blank query yields only
                // empty keywords, so it shows all servers instead.
                List<Server> matched = constraint.toString().trim().isEmpty() ? allServers : new ArrayList<>(serverSet);
                filterResults.count = matched.size();
                // Copying means servers and allServers are no longer the same object after any
                // filter run, even for a blank query.
                filterResults.values = new ArrayList<>(matched);
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Unchecked cast: values is always the ArrayList of Server built in
                // performFiltering above.
                servers = (List<Server>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    protected abstract void openServer(int position, Server server);

    protected abstract void removeServer(int position, Server server);


    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTotalUsers)
        AppCompatTextView tvTotalUsers;
        @BindView(R.id.llMainCategory)
        LinearLayout llMainCategory;
        @BindView(R.id.rlMain)
        LinearLayout rlMain;
        @BindView(R.id.ivNetwork)
        AppCompatImageView ivNetwork;
        @BindView(R.id.tvVPNName)
        AppCompatTextView tvVPNName;
        @BindView(R.id.tvIp)
        AppCompatTextView tvIp;
        @BindView(R.id.ivCountryFlag)
        AppCompatImageView ivCountryFlag;
        @BindView(R.id.llServerInfo)
        LinearLayout llServerInfo;
        @BindView(R.id.llUserInfo)
        LinearLayout llUserInfo;
        @BindView(R.id.ivNetworkBookmark)
        AppCompatImageView ivNetworkBookmark;
        @BindView(R.id.tvCountryName)
        AppCompatTextView tvCountryName;
        @BindView(R.id.tvCityName)
        AppCompatTextView tvCityName;
        @BindView(R.id.tvVPNNameBookmark)
        AppCompatTextView tvVPNNameBookmark;
        @BindView(R.id.tvIpBookmark)
        AppCompatTextView tvIpBookmark;
        @BindView(R.id.llBookmarkServerInfo)
        LinearLayout llBookmarkServerInfo;
        @BindView(R.id.ivDelete)
        AppCompatImageView ivDelete;
        @BindView(R.id.ivTotalUsers)
        AppCompatImageView ivTotalUsers;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
