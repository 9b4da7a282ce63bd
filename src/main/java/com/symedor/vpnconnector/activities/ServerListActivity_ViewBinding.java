/*
 * Copies the server-list screen's views from a source view tree into fields of a
 * ServerListActivity, and routes clicks on ivEnd to the activity's onViewClicked. All other fields
 * get no listener. unbind nulls those fields, removes the one listener and clears the stored
 * activity, and may run only once.
 */
package com.symedor.vpnconnector.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.utils.view.CustomRecyclerView;

public class ServerListActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means bindings are already gone, and a second unbind then throws.
   */
  private ServerListActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's ivEnd field is nulled.
   */
  private View ivEndView;

  /**
   * Runs on the UI thread; any id missing from source, or bound to a view of a different type,
   * makes the lookup throw and aborts the binding.
   */
  @UiThread
  public ServerListActivity_ViewBinding(final ServerListActivity target, View source) {
    this.target = target;

    View view;
    target.ivAppCenter = Utils.findRequiredViewAsType(source, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // Looked up as a plain View so the same object can be cast into the field and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    // Only ivEnd gets a listener here, which matches the single id checked in the activity's
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    // The view under rvServer must be a CustomRecyclerView, since the activity calls its
    // setEmptyView and showEmptyMessage.
    target.rvServer = Utils.findRequiredViewAsType(source, R.id.rvServer, "field 'rvServer'", CustomRecyclerView.class);
    target.ivEmptyImage = Utils.findRequiredViewAsType(source, R.id.ivEmptyImage, "field 'ivEmptyImage'", AppCompatImageView.class);
    target.pbLoader = Utils.findRequiredViewAsType(source, R.id.pbLoader, "field 'pbLoader'", ProgressBar.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tvEmptyTitle, "field 'tvEmptyTitle'", AppCompatTextView.class);
    target.tvEmptyDescription = Utils.findRequiredViewAsType(source, R.id.tvEmptyDescription, "field 'tvEmptyDescription'", AppCompatTextView.class);
    target.btnEmpty = Utils.findRequiredViewAsType(source, R.id.btnEmpty, "field 'btnEmpty'", AppCompatButton.class);
    target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.llSave, "field 'llSave'", LinearLayout.class);
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.ivCountryFlag, "field 'ivCountryFlag'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerListActivity target = this.target;
    // A second unbind fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAppCenter = null;
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.rvServer = null;
    target.ivEmptyImage = null;
    target.pbLoader = null;
    target.tvEmptyTitle = null;
    target.tvEmptyDescription = null;
    target.btnEmpty = null;
    target.llEmptyViewMain = null;
    target.rlAds = null;
    target.llSave = null;
    target.ivCountryFlag = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
  }
}
