/*
 * Looks up the web view in the inflated layout and assigns it to the licenses fragment; unbind()
 * later clears both the fragment reference and that field.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmeria.magicwallpaperhd.R;

public class LicensesFragment_ViewBinding implements Unbinder {
   private LicensesFragment target;

   public LicensesFragment_ViewBinding(LicensesFragment target, View source) {
      this.target = target;
      target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
   }

   @Override
   public void unbind() {
      LicensesFragment target = this.target;
      // A null target means unbind() already ran, so a second call does nothing.
      if (target == null) return;
      this.target = null;
      target.mWebView = null;
   }
}
