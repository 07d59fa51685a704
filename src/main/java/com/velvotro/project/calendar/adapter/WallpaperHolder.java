/*
 * Looks up a tile's child views once when the holder is built, so every adapter sharing this
 * layout binds without repeated lookups.
 */
package com.velvotro.project.calendar.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.R;

/**
 * One tile of the wallpaper, filter and text colour lists (layout wallpaper_mange_source_item).
 * cardView draws the selection frame through its selected state, lockView marks an ad-gated tile
 * and name labels the filter tiles only.
 */
public class WallpaperHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    View lockView;
    View cardView;
    /**
     * The fields are package-private, so adapters in this package read and set them directly.
     */
    TextView name;

    public WallpaperHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.wallpaper_image_id);
        lockView = itemView.findViewById(R.id.wallpaper_lock_id);
        cardView = itemView.findViewById(R.id.wallpaper_card_id);
        name = itemView.findViewById(R.id.wallpaper_name_id);
    }
}
