/*
 * Looks up the language list view in the inflated layout and assigns it to the fragment; unbind()
 * then drops both the fragment reference and that field so the views can be released.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmeria.magicwallpaperhd.R;

public class LanguagesFragment_ViewBinding implements Unbinder {
   private LanguagesFragment target;

   public LanguagesFragment_ViewBinding(LanguagesFragment target, View source) {
      this.target = target;
      target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
   }

   @Override
   public void unbind() {
      LanguagesFragment target = this.target;
      // A repeated unbind() finds the target already cleared and returns at once, so calling it
      // twice is harmless.
      if (target == null) return;
      this.target = null;
      target.mListView = null;
   }
}
