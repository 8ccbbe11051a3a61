/*
 * Shows a grid of pictures for the gallery entries that a pager supplies through
 * RecyclerRestAdapter, with one inflated cell per entry. Each cell's image address is built from
 * AppManagement.mainUrl, the entry's author uid and its art path. The loading view is made visible
 * in the constructor and hidden when the base class calls onDataUpdated. A tap is reported to the
 * listener given to setItemListener, along with the entry and its item key.
 */
package com.dravitix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.AppManagement;

/**
 * A grid of post pictures from a pager. The loading view shows until the first page arrives, and a
 * tap reports the post with its key.
 */
public class FilterGridAdapter extends RecyclerRestAdapter {

    public interface FilterClickListener {
        void onItemClick(GalleryEntry entry, String id);
    }

    /**
     * Null until setItemListener is called, and while it is null taps are dropped.
     */
    private FilterClickListener listener;
    private View loadingView;

    public FilterGridAdapter(AppManagement.Pager<GalleryEntry> pager, View loadingView) {
        super(pager);
        this.loadingView = loadingView;
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void setItemListener(FilterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataUpdated() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_grid, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than bind time, so it follows later
                // inserts and moves. It is negative when the holder is no longer bound, and the
                // check skips such taps.
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && listener != null)
                    listener.onItemClick((GalleryEntry) getItem(pos, null), getItemKey(pos));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryEntry item = (GalleryEntry) getItem(position, null);
        ImageView image = holder.itemView.findViewById(R.id.filter_grid_image);
        // Clearing first keeps a recycled cell from showing the previous entry's picture while the
        // new one loads.
        image.setImageDrawable(null);
        // Built from a Context, so the load only starts at into(image). ImageLoader ignores the
        // tag.
        ImageLoader.with(image.getContext()).load(AppManagement.mainUrl + "c_img/publish/" + item.getAuthorUid() + "/" + item.getGalleryArtUrl())
                .tag("library")
                .into(image);
    }
}
