/*
 * Binds MainActivity's view fields to the views of an inflated layout and routes clicks from
 * eighteen of those views to the activity's single onViewClicked handler. The constructor looks up
 * each id under the given root view, casts it to the field's type and stores it on the activity.
 * For clickable views it also keeps the view in a private field and attaches a debouncing click
 * listener. unbind undoes all of this. It nulls every activity field, then detaches each stored
 * listener, and a second call fails. Adding a bound view means touching the constructor and unbind
 * together.
 */
package com.symedor.vpnconnector.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.symedor.vpnconnector.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views; unbind sets it to null, and that null is how a
   * repeated unbind call is detected.
   */
  private MainActivity target;

  /**
   * One field per clickable view, kept so unbind can still reach each view to remove its listener
   * after the matching activity fields have been nulled.
   */
  private View ivInAppView;
  private View ivDrawerView;
  private View ivAppCenterView;
  private View lavConnectView;
  private View llCountryView;
  private View llBookmarksView;
  private View llConnectView;
  private View llSyncView;
  private View llIpInfoView;
  private View llCountryInfoView;
  private View llOptionsView;
  private View llRateAppView;
  private View llShareAppView;
  private View llPrivacyPolicyView;
  private View llLicenseAndCreditsView;
  private View llConsentView;
  private View llInAppView;
  private View llCheckUpdateView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Reused holder for each clickable view between its lookup, its cast into the activity field,
    // its storage in the matching private field and the listener attachment.
    View view;
    // The description string only feeds the exception message, naming the field and the click
    // method that needed this id.
    view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onViewClicked'");
    target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
    ivInAppView = view;
    // The listener drops a second click that arrives before the main thread has re-enabled clicks.
    // Every clickable view calls the same onViewClicked, which must tell them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views bound only as fields get no listener and no private View field, so unbind just nulls
    // them on the activity.
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    target.ivEnd = Utils.findRequiredViewAsType(source, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ivDrawer, "field 'ivDrawer' and method 'onViewClicked'");
    target.ivDrawer = Utils.castView(view, R.id.ivDrawer, "field 'ivDrawer'", AppCompatImageView.class);
    ivDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlDrawer = Utils.findRequiredViewAsType(source, R.id.rlDrawer, "field 'rlDrawer'", RelativeLayout.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.ivAppCenter, "field 'ivAppCenter' and method 'onViewClicked'");
    target.ivAppCenter = Utils.castView(view, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
    ivAppCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Same pattern as the image views, but the cast target is LottieAnimationView, so the layout
    // entry for this id must be that type or the cast throws.
    view = Utils.findRequiredView(source, R.id.lavConnect, "field 'lavConnect' and method 'onViewClicked'");
    target.lavConnect = Utils.castView(view, R.id.lavConnect, "field 'lavConnect'", LottieAnimationView.class);
    lavConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.ivCountryFlag, "field 'ivCountryFlag'", CircularImageView.class);
    target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tvCountryName, "field 'tvCountryName'", AppCompatTextView.class);
    target.tvConnectionLabel = Utils.findRequiredViewAsType(source, R.id.tvConnectionLabel, "field 'tvConnectionLabel'", AppCompatTextView.class);
    target.ivNetwork = Utils.findRequiredViewAsType(source, R.id.ivNetwork, "field 'ivNetwork'", AppCompatImageView.class);
    target.tvIp = Utils.findRequiredViewAsType(source, R.id.tvIp, "field 'tvIp'", AppCompatTextView.class);
    target.tvCounties = Utils.findRequiredViewAsType(source, R.id.tvCounties, "field 'tvCounties'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.llCountry, "field 'llCountry' and method 'onViewClicked'");
    target.llCountry = Utils.castView(view, R.id.llCountry, "field 'llCountry'", LinearLayout.class);
    llCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvBookmarks = Utils.findRequiredViewAsType(source, R.id.tvBookmarks, "field 'tvBookmarks'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.llBookmarks, "field 'llBookmarks' and method 'onViewClicked'");
    target.llBookmarks = Utils.castView(view, R.id.llBookmarks, "field 'llBookmarks'", LinearLayout.class);
    llBookmarksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvConnect = Utils.findRequiredViewAsType(source, R.id.tvConnect, "field 'tvConnect'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.llConnect, "field 'llConnect' and method 'onViewClicked'");
    target.llConnect = Utils.castView(view, R.id.llConnect, "field 'llConnect'", LinearLayout.class);
    llConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvSync = Utils.findRequiredViewAsType(source, R.id.tvSync, "field 'tvSync'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.llSync, "field 'llSync' and method 'onViewClicked'");
    target.llSync = Utils.castView(view, R.id.llSync, "field 'llSync'", LinearLayout.class);
    llSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llIpInfo, "field 'llIpInfo' and method 'onViewClicked'");
    target.llIpInfo = Utils.castView(view, R.id.llIpInfo, "field 'llIpInfo'", LinearLayout.class);
    llIpInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCountryInfo, "field 'llCountryInfo' and method 'onViewClicked'");
    target.llCountryInfo = Utils.castView(view, R.id.llCountryInfo, "field 'llCountryInfo'", LinearLayout.class);
    llCountryInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Bound as a plain container with no click handler.
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.llOptions, "field 'llOptions' and method 'onViewClicked'");
    target.llOptions = Utils.castView(view, R.id.llOptions, "field 'llOptions'", LinearLayout.class);
    llOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These icons are bound without listeners. The clickable rate and share entries are the
    // llRateApp and llShareApp views bound just below.
    target.ivRateApp = Utils.findRequiredViewAsType(source, R.id.ivRateApp, "field 'ivRateApp'", ImageView.class);
    target.ivShareApp = Utils.findRequiredViewAsType(source, R.id.ivShareApp, "field 'ivShareApp'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llRateApp, "field 'llRateApp' and method 'onViewClicked'");
    target.llRateApp = Utils.castView(view, R.id.llRateApp, "field 'llRateApp'", LinearLayout.class);
    llRateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShareApp, "field 'llShareApp' and method 'onViewClicked'");
    target.llShareApp = Utils.castView(view, R.id.llShareApp, "field 'llShareApp'", LinearLayout.class);
    llShareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.ivPrivacyPolicy, "field 'ivPrivacyPolicy'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.llPrivacyPolicy, "field 'llPrivacyPolicy' and method 'onViewClicked'");
    target.llPrivacyPolicy = Utils.castView(view, R.id.llPrivacyPolicy, "field 'llPrivacyPolicy'", LinearLayout.class);
    llPrivacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivLicenseCredits = Utils.findRequiredViewAsType(source, R.id.ivLicenseCredits, "field 'ivLicenseCredits'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.llLicenseAndCredits, "field 'llLicenseAndCredits' and method 'onViewClicked'");
    target.llLicenseAndCredits = Utils.castView(view, R.id.llLicenseAndCredits, "field 'llLicenseAndCredits'", LinearLayout.class);
    llLicenseAndCreditsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The field name ivUserConsent differs from the id ivConsent. The binding matches by id, so a
    // rename on either side has to be carried into this line.
    target.ivUserConsent = Utils.findRequiredViewAsType(source, R.id.ivConsent, "field 'ivUserConsent'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.llConsent, "field 'llConsent' and method 'onViewClicked'");
    target.llConsent = Utils.castView(view, R.id.llConsent, "field 'llConsent'", LinearLayout.class);
    llConsentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivBuyAdFreeVersion = Utils.findRequiredViewAsType(source, R.id.ivBuyAdFreeVersion, "field 'ivBuyAdFreeVersion'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.llInApp, "field 'llInApp' and method 'onViewClicked'");
    target.llInApp = Utils.castView(view, R.id.llInApp, "field 'llInApp'", LinearLayout.class);
    llInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivCheckUpdate = Utils.findRequiredViewAsType(source, R.id.ivCheckUpdate, "field 'ivCheckUpdate'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.llCheckUpdate, "field 'llCheckUpdate' and method 'onViewClicked'");
    target.llCheckUpdate = Utils.castView(view, R.id.llCheckUpdate, "field 'llCheckUpdate'", LinearLayout.class);
    llCheckUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Lookup order does not change the result. It only decides which missing id is reported first
    // when several are absent.
    target.clMain = Utils.findRequiredViewAsType(source, R.id.clMain, "field 'clMain'", ConstraintLayout.class);
  }

  /**
   * Must be called at most once per binding, and on the thread that owns the views, since it
   * changes their listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work. A repeated
    // call therefore hits the null check even if this pass later throws.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each activity field lets the activity stop holding the view tree after unbinding.
    // Any activity code that reads these fields afterwards sees null.
    target.ivInApp = null;
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.ivDrawer = null;
    target.rlDrawer = null;
    target.tbMain = null;
    target.ivAppCenter = null;
    target.lavConnect = null;
    target.ivCountryFlag = null;
    target.tvCountryName = null;
    target.tvConnectionLabel = null;
    target.ivNetwork = null;
    target.tvIp = null;
    target.tvCounties = null;
    target.llCountry = null;
    target.tvBookmarks = null;
    target.llBookmarks = null;
    target.tvConnect = null;
    target.llConnect = null;
    target.tvSync = null;
    target.llSync = null;
    target.llIpInfo = null;
    target.llCountryInfo = null;
    target.flNativeAd = null;
    target.llOptions = null;
    target.ivRateApp = null;
    target.ivShareApp = null;
    target.llRateApp = null;
    target.llShareApp = null;
    target.ivPrivacyPolicy = null;
    target.llPrivacyPolicy = null;
    target.ivLicenseCredits = null;
    target.llLicenseAndCredits = null;
    target.ivUserConsent = null;
    target.llConsent = null;
    target.ivBuyAdFreeVersion = null;
    target.llInApp = null;
    target.ivCheckUpdate = null;
    target.llCheckUpdate = null;
    target.clMain = null;

    // Each anonymous listener captured the activity. Clearing the listeners breaks the
    // view-to-activity link, and nulling the stored views releases them from this binding.
    ivInAppView.setOnClickListener(null);
    ivInAppView = null;
    ivDrawerView.setOnClickListener(null);
    ivDrawerView = null;
    ivAppCenterView.setOnClickListener(null);
    ivAppCenterView = null;
    lavConnectView.setOnClickListener(null);
    lavConnectView = null;
    llCountryView.setOnClickListener(null);
    llCountryView = null;
    llBookmarksView.setOnClickListener(null);
    llBookmarksView = null;
    llConnectView.setOnClickListener(null);
    llConnectView = null;
    llSyncView.setOnClickListener(null);
    llSyncView = null;
    llIpInfoView.setOnClickListener(null);
    llIpInfoView = null;
    llCountryInfoView.setOnClickListener(null);
    llCountryInfoView = null;
    llOptionsView.setOnClickListener(null);
    llOptionsView = null;
    llRateAppView.setOnClickListener(null);
    llRateAppView = null;
    llShareAppView.setOnClickListener(null);
    llShareAppView = null;
    llPrivacyPolicyView.setOnClickListener(null);
    llPrivacyPolicyView = null;
    llLicenseAndCreditsView.setOnClickListener(null);
    llLicenseAndCreditsView = null;
    llConsentView.setOnClickListener(null);
    llConsentView = null;
    llInAppView.setOnClickListener(null);
    llInAppView = null;
    llCheckUpdateView.setOnClickListener(null);
    llCheckUpdateView = null;
  }
}
