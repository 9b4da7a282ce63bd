/*
 * Shows a list of Server entries as rows with the country's long name, a count and a flag, and
 * hands a tapped row to a subclass through onCountrySelected. Two lists are kept: countries is
 * what the RecyclerView displays, and allCountries is the full source that the filter searches.
 * Each filter run builds a new list from allCountries, and publishResults swaps it into countries
 * and redraws. setCountries resets both lists to the same new list, so it also discards any
 * filtered view.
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
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.room.model.Server;
import com.symedor.vpnconnector.utils.FlagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for listing countries with their flags, filterable by query words.
 */
public abstract class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder> implements Filterable {

    /**
     * Context, resources and package name are captured once so that every bind can pass them to
     * FlagUtils.setFlag without looking them up again.
     */
    private Context context;
    private Resources resources;
    private String packageName;
    /**
     * Displayed list; getItemCount, onBindViewHolder and the click handler all read it, and
     * filtering replaces it.
     */
    private List<Server> countries;
    /**
     * Unfiltered source for the filter. It starts as the same list as countries, and setCountries
     * replaces both, so filtering searches the list last given.
     */
    private List<Server> allCountries;

    public CountryAdapter(Context context, List<Server> countries) {
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.countries = countries;
        this.allCountries = countries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Server country = countries.get(position);

        holder.tvCountryName.setText(country.getCountryLong());
        // Concatenating with an empty string turns the count into a String, so setText receives
        // text.
        holder.tvCountryCount.setText("" + country.getCountryCount());

        FlagUtils.setFlag(context, resources,
                holder.ivCountryFlag,
                country.getCountryShort(),
                packageName);

        // The position is captured at bind time, but the list is read at click time, so the click
        // reports whatever entry currently sits at that index.
        holder.rlMain.setOnClickListener(view -> {
            onCountrySelected(position, countries.get(position));
        });

    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Replacing allCountries too means later filtering searches this list; an earlier filter
     * result is dropped until the filter runs again.
     */
    public void setCountries(List<Server> newCountryList) {
        countries = newCountryList;
        allCountries = newCountryList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A set, so a country matched by several words is added only once; its iteration
                // order, not the source order, decides the result order.
                Set<Server> matchedCountries = new HashSet<>();

                // Lowercasing here and on both country fields below makes the match
                // case-insensitive.
                String input = constraint.toString().trim().toLowerCase();
                // Runs of spaces collapse, so "  fra   ger " becomes the words "fra" and "ger". A
                // country matches if any word is a substring of its long name or short code. A
                // blank query yields all countries.
                String[] queryWords = input.replaceAll(" +", " ").split(" ");

                Set<String> queryWordsSet = new HashSet<>(Arrays.asList(queryWords));

                for (Server country : allCountries) {
                    for (String word : queryWordsSet) {
                        // An empty word can still appear: a blank query splits into one empty
                        // string, which the isEmpty check skips.
                        word = word.trim();

                        if (!word.isEmpty() &&
                                (country.getCountryLong().toLowerCase().contains(word)
                                        || country.getCountryShort().toLowerCase().contains(word))) {
                            matchedCountries.add(country);
                        }
                    }
                }

                // A blank query returns allCountries in source order; otherwise only the matched
                // set is used.
                List<Server> matched = input.isEmpty() ? allCountries : new ArrayList<>(matchedCountries);
                results.count = matched.size();
                // A new ArrayList is published, so countries never becomes the same list object as
                // allCountries through filtering.
                results.values = new ArrayList<>(matched);

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list changes; allCountries stays whole, so the next query
                // still searches every country.
                countries = (List<Server>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called when a country item is clicked.
     *
     * @param position position of the clicked item.
     * @param country  {@link Server} info for the selected country.
     */
    protected abstract void onCountrySelected(int position, Server country);

    /**
     * Row view holder; its annotated fields are filled by ButterKnife.bind in the constructor
     * through the matching generated binding class.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivCountryFlag)
        AppCompatImageView ivCountryFlag;
        @BindView(R.id.tvCountryName)
        AppCompatTextView tvCountryName;
        @BindView(R.id.tvCountryCount)
        AppCompatTextView tvCountryCount;
        @BindView(R.id.llMainCategory)
        LinearLayout llMainCategory;
        @BindView(R.id.rlMain)
        RelativeLayout rlMain;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
