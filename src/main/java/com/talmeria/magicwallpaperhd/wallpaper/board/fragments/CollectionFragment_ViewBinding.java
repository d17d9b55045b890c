/*
 * Assigns the pager, fake title bar, pager container and settings button of a CollectionFragment
 * from its inflated view, then nulls them and drops the target when unbound.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmeria.magicwallpaperhd.R;

public class CollectionFragment_ViewBinding implements Unbinder {
    private CollectionFragment target;

    public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mFakeTitleBar = Utils.findRequiredViewAsType(source, R.id.fake_title_bar, "field 'mFakeTitleBar'", RelativeLayout.class);
        target.mPagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'mPagerContainer'", FrameLayout.class);
        // Looked up as a plain View with no type check, matching the field's declared type, so any
        // widget with this id is accepted.
        target.mSettingBtn = Utils.findRequiredView(source, R.id.parallax_setting_btn, "field 'mSettingBtn'");
    }

    @Override
    public void unbind() {
        CollectionFragment target = this.target;
        // A null target shows unbind has already run, so a second call leaves the fragment
        // untouched.
        if (target == null) return;
        this.target = null;
        target.mPager = null;
        target.mFakeTitleBar = null;
        target.mPagerContainer = null;
        target.mSettingBtn = null;
    }
}
