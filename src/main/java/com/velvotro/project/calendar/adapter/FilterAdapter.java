/*
 * Shows one preview tile per filter type, each drawing the same bundled wallpaper through
 * ImageFilter with its own filter and label. The type list and source bitmap are static and loaded
 * once when the class is first used, so all instances share them. A tap reports the tile's filter
 * type to the OnSelectListener and then moves the selection, which rebinds every tile.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.annotation.EFilterType;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.velvotro.project.uilibrary.util.ImageFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<WallpaperHolder> {
    private static List<Integer> mArray = new ArrayList<>();
    /**
     * Decoded in the static block through XApplication's context, which must be available when
     * this class is first loaded.
     */
    private static Bitmap bitmap;

    static {
        mArray.add(EFilterType.Original);
        mArray.add(EFilterType.Sketch);
        mArray.add(EFilterType.Brightness);
        mArray.add(EFilterType.Vignette);
        mArray.add(EFilterType.GrayScale);
        mArray.add(EFilterType.Blur);
        mArray.add(EFilterType.Sepia);
        bitmap = BitmapFactory.decodeResource(XApplication.shareInstance().getContext().getResources(), R.drawable.wallpaper_1);

    }


    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Starts at 0, so the first tile, Original, shows selected.
     */
    private int selectIndex = 0;
    private OnSelectListener mOnSelectListener;


    public FilterAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

    }

    public void select(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mArray == null ? 0 : mArray.size();
    }


    @Override
    public void onBindViewHolder(final WallpaperHolder holder, int position) {

        // Positions follow the static list: 0 is Original, 1 Sketch, and so on through 6, Sepia.
        int filterType = mArray.get(position);

        // If the bitmap is missing or recycled, the bind stops here and leaves the holder's name,
        // selection and click listener as they were.
        if (bitmap != null && !bitmap.isRecycled()) {

            ImageFilter.initFilter(mContext, bitmap, holder.imageView, filterType);
        } else {

            return;
        }

        holder.imageView.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(getStringId(filterType));

        holder.cardView.setSelected(position == selectIndex);

        // The click is wrapped by AvoidDoubleClickListenerUtil to filter rapid repeats. position
        // is captured at bind time, which holds because the static list never changes.
        holder.itemView.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping position 2 reports EFilterType.Brightness, then select(2)
                // rebinds so only that tile's card is selected.
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(filterType);
                }
                select(position);
            }
        }));


    }


    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperHolder(mLayoutInflater.inflate(R.layout.wallpaper_mange_source_item, parent, false));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        public void onSelect(int type);
    }

    /**
     * Maps a filter type to its label; Original and any type not listed fall to the default label.
     */
    private int getStringId(int type) {
        switch (type) {
            case EFilterType.Brightness:
                return R.string.s_filter_brightness;
            case EFilterType.GrayScale:
                return R.string.s_filter_gray_scale;
            case EFilterType.Blur:
                return R.string.s_filter_blur;
            case EFilterType.Sepia:
                return R.string.s_filter_sepia;
            case EFilterType.Sketch:
                return R.string.s_filter_sketch;
            case EFilterType.Vignette:
                return R.string.s_filter_vignette;
            default:
                return R.string.s_filter_original;
        }
    }
}
