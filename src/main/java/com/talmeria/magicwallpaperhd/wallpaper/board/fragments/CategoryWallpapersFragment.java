/*
 * Shows the wallpapers of the category passed through newInstance: a header with its name and
 * count, a notice when it holds none, and the list through the adapter shared with
 * WallpapersFragment. The category travels in the fragment's arguments, which the framework
 * restores after recreation, so onCreateView reads it from there each time. The toolbar's
 * navigation pops the back stack entry that CategoriesFragment pushed.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;

import java.util.List;

/*
 * The wallpapers of one category, given as the "category" argument
 */
public class CategoryWallpapersFragment extends Fragment {
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.category)
    TextView mCategory;
    @BindView(R.id.count)
    TextView mCount;
    @BindView(R.id.search_result)
    TextView mSearchResult;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Use this rather than the constructor: onCreateView expects the "category" argument it sets.
     */
    public static CategoryWallpapersFragment newInstance(String category) {
        CategoryWallpapersFragment fragment = new CategoryWallpapersFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_wallpapers, container, false);
        ButterKnife.bind(this, view);

        String category = getArguments().getString("category");
        // Loads synchronously on the main thread while the view is built.
        List<WallpaperItem> wallpapers = DatabaseHelper.getInstance(getActivity()).getWallpapers(category);
        mCategory.setText(category);
        // For example, five rows fill the format string with 5.
        mCount.setText(getString(R.string.category_wallpapers_count, wallpapers.size()));
        // The search result tells that the category holds no wallpaper.
        mSearchResult.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Same rows and tap behaviour as the full list, each opening the preview by main URL.
        mRecyclerView.setAdapter(new WallpapersFragment.WallpapersAdapter(wallpapers));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the transaction that CategoriesFragment added to the back stack, bringing
                // that list back.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
