/*
 * Copies each view the server-details screen needs from a source view tree into fields of a
 * ServerDetailsActivity, and sends clicks on three of them to the activity's one onViewClicked
 * handler. The constructor does all lookups and listener wiring in one pass, so the activity's
 * fields are only usable after it returns. unbind reverses the work: it nulls every field it
 * filled, removes the three listeners and drops its own reference to the activity. Calls must go
 * constructor, then at most one unbind, because a second unbind throws.
 */
package com.symedor.vpnconnector.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.vpnconnector.R;
import com.facebook.ads.NativeAdLayout;

public class ServerDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that bindings
   * were already cleared.
   */
  private ServerDetailsActivity target;

  /**
   * Kept apart from target.ivEnd so unbind can still reach the view and remove its listener after
   * the activity's fields are nulled.
   */
  private View ivEndView;

  private View llBookmarkView;

  private View llConnectView;

  /**
   * Must run on the UI thread. Every lookup below throws if its id is missing from source or the
   * view has the wrong type, so the layout must contain all of these ids.
   */
  @UiThread
  public ServerDetailsActivity_ViewBinding(final ServerDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.ivAppCenter = Utils.findRequiredViewAsType(source, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    target.ivInApp = Utils.findRequiredViewAsType(source, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.tvServerCity = Utils.findRequiredViewAsType(source, R.id.tvServerCity, "field 'tvServerCity'", TextView.class);
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.ivCountryFlag, "field 'ivCountryFlag'", ImageView.class);
    target.tvServerConnect = Utils.findRequiredViewAsType(source, R.id.tvServerConnect, "field 'tvServerConnect'", TextView.class);
    target.tvBookmark = Utils.findRequiredViewAsType(source, R.id.tvBookmark, "field 'tvBookmark'", TextView.class);
    target.ivServerImageConnect = Utils.findRequiredViewAsType(source, R.id.ivServerImageConnect, "field 'ivServerImageConnect'", ImageView.class);
    target.tvServerIP = Utils.findRequiredViewAsType(source, R.id.tvServerIP, "field 'tvServerIP'", TextView.class);
    target.tvServerSpeed = Utils.findRequiredViewAsType(source, R.id.tvServerSpeed, "field 'tvServerSpeed'", TextView.class);
    target.tvServerSessions = Utils.findRequiredViewAsType(source, R.id.tvServerSessions, "field 'tvServerSessions'", TextView.class);
    target.tvServerPing = Utils.findRequiredViewAsType(source, R.id.tvServerPing, "field 'tvServerPing'", TextView.class);
    target.pbServerConnectingProgress = Utils.findRequiredViewAsType(source, R.id.pbServerConnectingProgress, "field 'pbServerConnectingProgress'", ProgressBar.class);
    target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tvServerStatus, "field 'tvServerStatus'", TextView.class);
    target.tvServerTrafficIn = Utils.findRequiredViewAsType(source, R.id.tvServerTrafficIn, "field 'tvServerTrafficIn'", TextView.class);
    target.tvServerTrafficOut = Utils.findRequiredViewAsType(source, R.id.tvServerTrafficOut, "field 'tvServerTrafficOut'", TextView.class);
    target.tvServerTrafficInTotally = Utils.findRequiredViewAsType(source, R.id.tvServerTrafficInTotally, "field 'tvServerTrafficInTotally'", TextView.class);
    target.tvServerTrafficOutTotally = Utils.findRequiredViewAsType(source, R.id.tvServerTrafficOutTotally, "field 'tvServerTrafficOutTotally'", TextView.class);
    target.rlServerParentLayout = Utils.findRequiredViewAsType(source, R.id.rlServerParentLayout, "field 'rlServerParentLayout'", RelativeLayout.class);
    // Found as a plain View first and cast afterwards, because the same object is needed both as a
    // typed field and as the target of a click listener; the description names both so a failed
    // lookup reports which one broke.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    // ivEnd, llBookmark and llConnect all call the same onViewClicked, so the activity has to tell
    // them apart by the id of the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBookmark, "field 'llBookmark' and method 'onViewClicked'");
    target.llBookmark = Utils.castView(view, R.id.llBookmark, "field 'llBookmark'", LinearLayout.class);
    llBookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llConnect, "field 'llConnect' and method 'onViewClicked'");
    target.llConnect = Utils.castView(view, R.id.llConnect, "field 'llConnect'", LinearLayout.class);
    llConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The ad container is bound like the other plain fields and is required, so a layout without
    // it fails the whole binding.
    target.fb_native_ad_container = Utils.findRequiredViewAsType(source, R.id.fb_native_ad_container, "field 'fb_native_ad_container'", NativeAdLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fields can still be nulled through
    // it.
    ServerDetailsActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAppCenter = null;
    target.tvToolbarTitle = null;
    target.ivInApp = null;
    target.tbMain = null;
    target.tvServerCity = null;
    target.ivCountryFlag = null;
    target.tvServerConnect = null;
    target.tvBookmark = null;
    target.ivServerImageConnect = null;
    target.tvServerIP = null;
    target.tvServerSpeed = null;
    target.tvServerSessions = null;
    target.tvServerPing = null;
    target.pbServerConnectingProgress = null;
    target.tvServerStatus = null;
    target.tvServerTrafficIn = null;
    target.tvServerTrafficOut = null;
    target.tvServerTrafficInTotally = null;
    target.tvServerTrafficOutTotally = null;
    target.rlServerParentLayout = null;
    target.ivEnd = null;
    target.llBookmark = null;
    target.llConnect = null;
    target.fb_native_ad_container = null;

    // Detaching the listeners matters because each anonymous listener holds the activity; leaving
    // them on the views would keep that reference alive.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    llBookmarkView.setOnClickListener(null);
    llBookmarkView = null;
    llConnectView.setOnClickListener(null);
    llConnectView = null;
  }
}
