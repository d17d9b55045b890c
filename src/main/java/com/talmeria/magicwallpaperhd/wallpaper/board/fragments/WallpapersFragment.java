/*
 * The page listing every wallpaper of the database by name and author; a tap starts
 * PPreviewActivity with the wallpaper's main URL in the "url" extra. refresh queries the database
 * again and installs a new adapter, so a caller can show changed rows without rebuilding the view.
 * The adapter is package-visible and static so CategoryWallpapersFragment can show a filtered list
 * the same way.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.PPreviewActivity;

import java.util.List;

/*
 * The collection's wallpapers page: every wallpaper of the database
 */
public class WallpapersFragment extends Fragment {
    /**
     * Set in onCreateView; refresh must not be called before the view exists.
     */
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refresh();
        return view;
    }

    public void refresh() {
        // Null category selects all rows; the query runs on the calling thread.
        mRecyclerView.setAdapter(new WallpapersAdapter(DatabaseHelper.getInstance(getActivity()).getWallpapers(null)));
    }

    /**
     * Name and author of each wallpaper; a tap opens its preview by main URL.
     */
    static class WallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<WallpaperItem> wallpapers;

        WallpapersAdapter(List<WallpaperItem> wallpapers) {
            this.wallpapers = wallpapers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener can capture this row's item; rebinding a recycled row
            // replaces the listener.
            final WallpaperItem wallpaper = wallpapers.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(wallpaper.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(wallpaper.getAuthor());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's context is the hosting activity, so the preview opens in the same
                    // task without extra flags.
                    Intent intent = new Intent(view.getContext(), PPreviewActivity.class);
                    // The main URL is the table's primary key, so it names exactly one row.
                    intent.putExtra("url", wallpaper.getMainUrl());
                    view.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }
}
