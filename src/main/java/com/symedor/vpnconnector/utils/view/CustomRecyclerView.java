/*
 * Switches between the list and a separate empty view. setAdapter moves a data observer from the
 * old adapter to the new one. The observer's change, insert and remove callbacks re-run
 * updateEmptyView, which shows exactly one of the two views based on the item count.
 * showEmptyMessage only sets the empty view's text and its loader-or-image state through
 * fillEmptyView. setEmptyView and showEmptyMessage may be called in either order, because
 * whichever comes last fills the view.
 */
package com.symedor.vpnconnector.utils.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.symedor.vpnconnector.R;

/**
 * A RecyclerView that shows an empty view (with a message, or a loader) instead of itself while
 * its adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;
    private String emptyMessage;
    private boolean loading;

    /**
     * Only changes, inserts and removes are handled; moves and per-item changes keep the count, so
     * they cannot change emptiness.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first keeps a replaced adapter from toggling this view later.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Re-evaluated at once, because registering an observer brings no callback for the current
        // contents; a null adapter counts as empty.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        fillEmptyView();
        updateEmptyView();
    }

    public void showEmptyMessage(String message, boolean loading) {
        this.emptyMessage = message;
        this.loading = loading;
        fillEmptyView();
    }

    private void fillEmptyView() {
        // There is nothing to fill until both the view and a message exist.
        if (emptyView == null || emptyMessage == null) {
            return;
        }
        ((TextView) emptyView.findViewById(R.id.tvEmptyTitle)).setText(emptyMessage);
        emptyView.findViewById(R.id.pbLoader).setVisibility(loading ? VISIBLE : GONE);
        emptyView.findViewById(R.id.ivEmptyImage).setVisibility(loading ? GONE : VISIBLE);
        // The description and button are always hidden, whatever the message.
        emptyView.findViewById(R.id.tvEmptyDescription).setVisibility(GONE);
        emptyView.findViewById(R.id.btnEmpty).setVisibility(GONE);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The two visibilities are always opposite.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
