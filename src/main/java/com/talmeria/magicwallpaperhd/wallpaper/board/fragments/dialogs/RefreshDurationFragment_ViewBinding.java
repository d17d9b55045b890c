/*
 * Connects the refresh duration dialog's number picker and its minute and hour radio buttons to
 * the fragment's fields. The constructor must run on the inflated layout before the fragment
 * touches those fields, and unbind() nulls every field it set so the view hierarchy is not held
 * past the dialog's lifetime.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmeria.magicwallpaperhd.R;

public class RefreshDurationFragment_ViewBinding implements Unbinder {
   private RefreshDurationFragment target;

   public RefreshDurationFragment_ViewBinding(RefreshDurationFragment target, View source) {
      this.target = target;
      // Each lookup is required, so a layout missing one of these ids or holding a view of another
      // type fails here.
      target.mNumberPicker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'mNumberPicker'", NumberPicker.class);
      target.mMinute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'mMinute'", AppCompatRadioButton.class);
      target.mHour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'mHour'", AppCompatRadioButton.class);
   }

   @Override
   public void unbind() {
      RefreshDurationFragment target = this.target;
      // Guards against a second unbind(), which would otherwise dereference a null target.
      if (target == null) return;
      this.target = null;
      target.mNumberPicker = null;
      target.mMinute = null;
      target.mHour = null;
   }
}
