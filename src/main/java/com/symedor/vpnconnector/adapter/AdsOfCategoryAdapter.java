/*
 * Shows advertised apps in a RecyclerView, with one inflated item_add_view row for each entry in
 * the ads list. Each bind hands the row's icon view, name view and entry to
 * AdImageBinder.bindAppInfo. It then wires the download view so a tap reaches the subclass through
 * onItemClicked, with the row position and its entry. setAds swaps in a whole new list and redraws
 * the rows.
 */
package com.symedor.vpnconnector.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.datalayers.model.AdsOfThisCategory;
import com.symedor.vpnconnector.utils.AdImageBinder;

import java.util.List;

public abstract class AdsOfCategoryAdapter extends RecyclerView.Adapter {

    protected Activity activity;
    /**
     * Read on every bind and by getItemCount through ads.size(), so it must not be null.
     */
    List<AdsOfThisCategory> ads;

    public AdsOfCategoryAdapter(Activity activity, List<AdsOfThisCategory> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder builds every holder through createAdViewHolder, so an override of
        // that method must still return an AdViewHolder or this cast fails.
        bindAdView((AdViewHolder) holder, position);
    }

    public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_view, parent, false);
        return new AdViewHolder(v);
    }

    public void bindAdView(AdViewHolder holder, int position) {
        final AdsOfThisCategory ad = ads.get(position);
        AdImageBinder.bindAppInfo(holder.appIcon, ad.getAppLogo(), ad.getAppName(), holder.appName, activity);
        holder.downloadButton.setOnClickListener(view -> handleItemClick(position, ad, view));
    }


    private void handleItemClick(int position, AdsOfThisCategory ad, View v) {
        onItemClicked(position, ad);
    }

    public abstract void onItemClicked(int position, AdsOfThisCategory ad);

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public void setAds(final List<AdsOfThisCategory> ads) {
        this.ads = ads;
        // notifyDataSetChanged rebinds all visible rows, since no per-item change is worked out
        // between the old and new lists.
        notifyDataSetChanged();
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView appIcon;
        AppCompatTextView appName, downloadButton;

        public AdViewHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.ivAdvAppIcon);
            appName = itemView.findViewById(R.id.tvAdvAppName);
            downloadButton = itemView.findViewById(R.id.tvBtnDownLoad);
        }
    }
}
