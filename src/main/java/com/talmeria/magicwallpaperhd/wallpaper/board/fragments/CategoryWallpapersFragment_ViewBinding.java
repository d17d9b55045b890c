/*
 * Fills six view fields of a CategoryWallpapersFragment from its inflated view: the app bar,
 * toolbar, three text views for category, count and search result, and the recycler view. unbind
 * releases them all again. Fields are assigned in constructor order and nulled in the same order,
 * so a field added on one side needs adding on the other.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.talmeria.magicwallpaperhd.R;

public class CategoryWallpapersFragment_ViewBinding implements Unbinder {
    private CategoryWallpapersFragment target;

    public CategoryWallpapersFragment_ViewBinding(CategoryWallpapersFragment target, View source) {
        this.target = target;

        // Every lookup here is required, so a layout lacking any of these ids or using another
        // widget type fails construction rather than leaving a null field.
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mCategory = Utils.findRequiredViewAsType(source, R.id.category, "field 'mCategory'", TextView.class);
        target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
        target.mSearchResult = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'mSearchResult'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CategoryWallpapersFragment target = this.target;
        // A null target means unbind already ran, so a repeated call is a no-op.
        if (target == null) return;
        this.target = null;
        target.mAppBar = null;
        target.mToolbar = null;
        target.mCategory = null;
        target.mCount = null;
        target.mSearchResult = null;
        target.mRecyclerView = null;
    }
}
