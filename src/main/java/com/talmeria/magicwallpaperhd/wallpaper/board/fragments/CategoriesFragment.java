/*
 * Lists each category with its wallpaper count from DatabaseHelper.getCategories, and on a tap
 * swaps itself in the activity's content view for CategoryWallpapersFragment of that category. The
 * swap goes on the back stack, so Back, or the toolbar arrow of that fragment, brings the list
 * back. refresh rebuilds the whole adapter from the database each time it runs.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/*
 * The categories with their wallpaper counts; a tap opens the category's wallpapers
 */
public class CategoriesFragment extends Fragment {
    /**
     * Both views are filled by ButterKnife.bind in onCreateView and are unset before it.
     */
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    MaterialProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Needs the views bound just above, so it has to come after ButterKnife.bind.
        refresh();
        return view;
    }

    /**
     * Shows the progress, then loads on a later pass of the main loop so that it is drawn first.
     */
    public void refresh() {
        mProgress.setVisibility(View.VISIBLE);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Still runs on the main thread, only later: the query blocks the UI while it
                // runs, after the progress bar has been drawn.
                mRecyclerView.setAdapter(new CategoriesAdapter(DatabaseHelper.getInstance(getActivity()).getCategories()));
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void openCategory(String category) {
        // Replace plus addToBackStack keeps this fragment's transaction reversible, so popping the
        // stack restores the list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, CategoryWallpapersFragment.newInstance(category))
                .addToBackStack(null)
                .commit();
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Pair<String, Integer>> categories;

        CategoriesAdapter(List<Pair<String, Integer>> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around the platform
            // two-line item.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener can capture it; second holds the count from the COUNT(*)
            // column, put into the plural-free format string.
            final Pair<String, Integer> category = categories.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(category.first);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                    getString(R.string.category_wallpapers_count, category.second));
            // Set on every bind, so a recycled row replaces the listener of its previous category.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategory(category.first);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
