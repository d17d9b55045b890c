/*
 * Immutable holder for one pager page: icon resource id, fragment and title, fixed in the
 * constructor.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.items;

import androidx.fragment.app.Fragment;

/**
 * One page of the collection pager.
 */
public class PageItem {
    private final int icon;
    private final Fragment fragment;
    private final String title;

    public PageItem(int icon, Fragment fragment, String title) {
        this.icon = icon;
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
