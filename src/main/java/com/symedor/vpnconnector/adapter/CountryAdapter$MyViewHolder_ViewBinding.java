/*
 * Fills the five view fields of a CountryAdapter.MyViewHolder from the children of one item view,
 * and clears them again on unbind. The constructor does all lookups at once, so the holder's
 * fields are set before any bind code reads them. Each binding object serves one holder, and
 * unbind may run only once, since it nulls the target it checks.
 */
package com.symedor.vpnconnector.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symedor.vpnconnector.R;

public class CountryAdapter$MyViewHolder_ViewBinding implements Unbinder {
   /**
    * Holder whose fields this binding fills; it becomes null once unbind has run, which is how a
    * repeated unbind is detected.
    */
   private CountryAdapter.MyViewHolder target;

   @UiThread
   public CountryAdapter$MyViewHolder_ViewBinding(CountryAdapter.MyViewHolder target, View source) {
      this.target = target;
      // Each lookup searches source for the id and requires a view of the given class; the quoted
      // field name is used in the error raised when that view is missing.
      target.ivCountryFlag = Utils.findRequiredViewAsType(source, R.id.ivCountryFlag, "field 'ivCountryFlag'", AppCompatImageView.class);
      target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tvCountryName, "field 'tvCountryName'", AppCompatTextView.class);
      target.tvCountryCount = Utils.findRequiredViewAsType(source, R.id.tvCountryCount, "field 'tvCountryCount'", AppCompatTextView.class);
      target.llMainCategory = Utils.findRequiredViewAsType(source, R.id.llMainCategory, "field 'llMainCategory'", LinearLayout.class);
      target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      CountryAdapter.MyViewHolder target = this.target;
      // A second unbind finds the target already null and throws instead of clearing anything.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Drops the back-reference first, then every view field, so neither object keeps the
         // row's views after unbinding.
         this.target = null;
         target.ivCountryFlag = null;
         target.tvCountryName = null;
         target.tvCountryCount = null;
         target.llMainCategory = null;
         target.rlMain = null;
      }
   }
}
