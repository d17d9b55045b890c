/*
 * Shows a view pager whose pages are child fragments built from a list of page items, and opens
 * the parallax settings screen from a button. onCreateView inflates the layout, binds the views,
 * builds the pager and then wires the button. The adapter field is set only in setupPager, so both
 * refresh methods return early until the view has been created. Each refresh method looks up the
 * page fragment at a fixed index and calls its refresh only when the fragment has the expected
 * type.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.PageItem;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.EventLogger;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.ParallaxSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.fake_title_bar)
    RelativeLayout mFakeTitleBar;
    @BindView(R.id.pager_container)
    FrameLayout mPagerContainer;
    @BindView(R.id.parallax_setting_btn)
    View mSettingBtn;

    /**
     * Null until setupPager runs from onCreateView; the refresh methods test for this.
     */
    private CollectionPagerAdapter adapter;

    private void setupPager() {
        List<PageItem> items = new ArrayList<>();
        // The list holds a single page, the wallpapers fragment, at index 0.
        items.add(new PageItem(R.drawable.ic_collection_wallpapers, new WallpapersFragment(), "wallpapers"));

        mPager.setOffscreenPageLimit(1);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        adapter = new CollectionPagerAdapter(getChildFragmentManager(), items);
        mPager.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        ButterKnife.bind(this, view);

        setupPager();

        // Logs the open event before starting the settings activity.
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logSetOpen();
                Intent settingIntent = new Intent(CollectionFragment.this.getActivity(), ParallaxSettingActivity.class);
                CollectionFragment.this.startActivity(settingIntent);
            }
        });

        return view;
    }

    private static class CollectionPagerAdapter extends FragmentPagerAdapter {
        private final List<PageItem> pages;

        CollectionPagerAdapter(FragmentManager fm, List<PageItem> pages) {
            super(fm);
            this.pages = pages;
        }

        // Pages are recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the fragment instance stored in the page item, so callers reach the same
            // object the pager shows.
            return pages.get(i).getFragment();
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    public void refreshWallpapers() {
        if (adapter == null)
            return;

        if (adapter.getCount() < 0)
            return;

        // Index 0 is where setupPager placed the WallpapersFragment.
        int position = 0;
        Fragment fragment = adapter.getItem(position);
        if (fragment != null) {
            if (fragment instanceof WallpapersFragment) {
                ((WallpapersFragment) fragment).refresh();
            }
        }
    }

    public void refreshCategories() {
        if (adapter == null)
            return;

        // With the single page built in setupPager, getCount is 1, so 2 > 1 and the method returns
        // without refreshing anything.
        int position = 2;
        if (position > adapter.getCount())
            return;

        Fragment fragment = adapter.getItem(position);
        if (fragment != null) {
            // The instanceof test skips the refresh when the page at this index is not a
            // CategoriesFragment.
            if (fragment instanceof CategoriesFragment) {
                ((CategoriesFragment) fragment).refresh();
            }
        }
    }
}
