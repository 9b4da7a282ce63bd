/*
 * Connects DemoActivity's views to its fields and routes a click to its handler, then undoes both.
 * The constructor finds each view by id in source and assigns it to the target, failing when a
 * required view is absent or of another type. unbind() clears the same fields and removes the
 * listener, so the activity holds no views afterwards.
 */
package com.symedor.vpnconnector.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.vpnconnector.R;

/**
 * Binds DemoActivity's four fields and routes clicks on llAllApps to onViewClicked.
 */
public class DemoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which uses it to tell that the bindings are already cleared.
   */
  private DemoActivity target;

  /**
   * Kept so unbind() can detach llAllApps' listener.
   */
  private View llAllAppsView;

  @UiThread
  public DemoActivity_ViewBinding(DemoActivity target, View source) {
    this.target = target;

    View view;
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", AppCompatImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppCompatTextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
    target.tvNavigate = Utils.findRequiredViewAsType(source, R.id.tvNavigate, "field 'tvNavigate'", AppCompatTextView.class);
    // The view is kept in llAllAppsView so unbind() can remove this listener; doClick forwards the
    // click to onViewClicked.
    view = Utils.findRequiredView(source, R.id.llAllApps, "method 'onViewClicked'");
    llAllAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoActivity target = this.target;
    // A second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.tvName = null;
    target.tvDescription = null;
    target.tvNavigate = null;

    // The listener is removed before the reference is dropped, so the view no longer holds the
    // cleared target.
    llAllAppsView.setOnClickListener(null);
    llAllAppsView = null;
  }
}
