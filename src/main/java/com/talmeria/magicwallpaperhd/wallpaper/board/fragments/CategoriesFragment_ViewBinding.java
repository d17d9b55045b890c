/*
 * Binds a CategoriesFragment's recycler view and progress bar from its inflated view when
 * constructed, and clears those references on unbind.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmeria.magicwallpaperhd.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CategoriesFragment_ViewBinding implements Unbinder {
    private CategoriesFragment target;

    public CategoriesFragment_ViewBinding(CategoriesFragment target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing or holds another view type, and the error
        // names the field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", MaterialProgressBar.class);
    }

    @Override
    public void unbind() {
        CategoriesFragment target = this.target;
        // Clearing target first makes any later unbind call return here and do nothing.
        if (target == null) return;
        this.target = null;
        target.mRecyclerView = null;
        target.mProgress = null;
    }
}
