/*
 * Fills the view fields of a ServerListAdapter.MyViewHolder from its row layout and clears them
 * again. The constructor looks up each view by id under the given source view, checks its type and
 * stores it straight into the holder's package-visible field. unbind sets the same seventeen
 * fields to null and drops the holder reference. ButterKnife.bind in MyViewHolder finds this class
 * by its name, so it must keep the holder's class name with the _ViewBinding suffix and stay in
 * the same package.
 */
package com.symedor.vpnconnector.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symedor.vpnconnector.R;

public class ServerListAdapter$MyViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value afterwards marks the bindings as already cleared.
   */
  private ServerListAdapter.MyViewHolder target;

  @UiThread
  public ServerListAdapter$MyViewHolder_ViewBinding(ServerListAdapter.MyViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with a message naming the field when the id is absent under
    // source or the view is not of the given class, so the row layout must contain every one of
    // these ids with matching widget types.
    target.tvTotalUsers = Utils.findRequiredViewAsType(source, R.id.tvTotalUsers, "field 'tvTotalUsers'", AppCompatTextView.class);
    target.llMainCategory = Utils.findRequiredViewAsType(source, R.id.llMainCategory, "field 'llMainCategory'", LinearLayout.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", LinearLayout.class);
    target.ivNetwork = Utils.findRequiredViewAsType(source, R.id.ivNetwork, "field 'ivNetwork'", AppCompatImageView.class);
    target.tvVPNName = Utils.findRequiredViewAsType(source, R.id.tvVPNName, "field 'tvVPNName'", AppCompatTextView.class);
    target.tvIp = Utils.findRequiredViewAsType(source, R.id.tvIp, "field 'tvIp'", AppCompatTextView.class);
    target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.ivCountryFlag, "field 'ivCountryFlag'", AppCompatImageView.class);
    target.llUserInfo = Utils.findRequiredViewAsType(source, R.id.llUserInfo, "field 'llUserInfo'", LinearLayout.class);
    target.llServerInfo = Utils.findRequiredViewAsType(source, R.id.llServerInfo, "field 'llServerInfo'", LinearLayout.class);
    target.ivNetworkBookmark = Utils.findRequiredViewAsType(source, R.id.ivNetworkBookmark, "field 'ivNetworkBookmark'", AppCompatImageView.class);
    target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tvCountryName, "field 'tvCountryName'", AppCompatTextView.class);
    target.tvCityName = Utils.findRequiredViewAsType(source, R.id.tvCityName, "field 'tvCityName'", AppCompatTextView.class);
    target.tvVPNNameBookmark = Utils.findRequiredViewAsType(source, R.id.tvVPNNameBookmark, "field 'tvVPNNameBookmark'", AppCompatTextView.class);
    target.tvIpBookmark = Utils.findRequiredViewAsType(source, R.id.tvIpBookmark, "field 'tvIpBookmark'", AppCompatTextView.class);
    target.llBookmarkServerInfo = Utils.findRequiredViewAsType(source, R.id.llBookmarkServerInfo, "field 'llBookmarkServerInfo'", LinearLayout.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", AppCompatImageView.class);
    target.ivTotalUsers = Utils.findRequiredViewAsType(source, R.id.ivTotalUsers, "field 'ivTotalUsers'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerListAdapter.MyViewHolder target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw IllegalStateException
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the holder from keeping the row's views reachable after unbinding.
    target.tvTotalUsers = null;
    target.llMainCategory = null;
    target.rlMain = null;
    target.ivNetwork = null;
    target.tvVPNName = null;
    target.tvIp = null;
    target.ivCountryFlag = null;
    target.llUserInfo = null;
    target.llServerInfo = null;
    target.ivNetworkBookmark = null;
    target.tvCountryName = null;
    target.tvCityName = null;
    target.tvVPNNameBookmark = null;
    target.tvIpBookmark = null;
    target.llBookmarkServerInfo = null;
    target.ivDelete = null;
    target.ivTotalUsers = null;
  }
}
