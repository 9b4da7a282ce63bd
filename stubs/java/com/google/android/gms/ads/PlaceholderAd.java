package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Stand-in for the creatives the ad networks would render (no ad network is reachable here): a
 * solid block with the word "Ad", placed in a container, or shown full screen as an interstitial.
 */
public final class PlaceholderAd {

    private static final int BACKGROUND = Color.rgb(0x90, 0xCA, 0xF9);

    private PlaceholderAd() {
    }

    /** Replaces the container's views with a placeholder of the given height and shows it. */
    public static void fill(ViewGroup container, int heightDp) {
        int height = Math.round(heightDp * container.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(label(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        container.setVisibility(View.VISIBLE);
    }

    /** A full-screen placeholder with a close button. */
    public static Dialog showInterstitial(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.addView(label(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(activity.getString(android.R.string.cancel));
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(BACKGROUND);
        return view;
    }
}
