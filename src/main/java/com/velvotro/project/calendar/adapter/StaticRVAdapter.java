/*
 * Lists wallpaper choices as tiles: an add tile at position 0, a gallery tile at 1, and an
 * optional custom image at 2 when the customer file exists. After those come 26 bundled drawables.
 * Each bind reads the "GM_CONFIGS" JSON from the "CountDown" preferences to decide whether the
 * custom tile and later bundled tiles show a lock. select stores a position and rebinds so the
 * matching tile is highlighted, and taps report the holder's current position to the
 * WallpaperManageFragment listener.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.WallpaperManageFragment;
import com.velvotro.project.commonlibrary.model.EAdPositionCode;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StaticRVAdapter extends RecyclerView.Adapter<WallpaperHolder> {

    /**
     * Static and filled once when the class loads, so every instance shares the same 26 resource
     * ids in this order.
     */
    private static List<Integer> mArray = new ArrayList<>();

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    static {
        mArray.add(R.drawable.wallpaper_1);
        mArray.add(R.drawable.wallpaper_2);
        mArray.add(R.drawable.wallpaper_3);
        mArray.add(R.drawable.wallpaper_4);
        mArray.add(R.drawable.wallpaper_5);
        mArray.add(R.drawable.wallpaper_6);
        mArray.add(R.drawable.wallpaper_7);
        mArray.add(R.drawable.wallpaper_8);
        mArray.add(R.drawable.wallpaper_9);
        mArray.add(R.drawable.wallpaper_10);
        mArray.add(R.drawable.wallpaper_11);
        mArray.add(R.drawable.wallpaper_12);
        mArray.add(R.drawable.wallpaper_13);
        mArray.add(R.drawable.wallpaper_14);
        mArray.add(R.drawable.wallpaper_15);
        mArray.add(R.drawable.wallpaper_16);
        mArray.add(R.drawable.wallpaper_17);
        mArray.add(R.drawable.wallpaper_18);
        mArray.add(R.drawable.wallpaper_19);
        mArray.add(R.drawable.wallpaper_20);
        mArray.add(R.drawable.wallpaper_21);
        mArray.add(R.drawable.wallpaper_22);
        mArray.add(R.drawable.wallpaper_23);
        mArray.add(R.drawable.wallpaper_24);
        mArray.add(R.drawable.wallpaper_25);
        mArray.add(R.drawable.wallpaper_26);
    }

    /**
     * Gives the index in the bundled list, or -1 if absent; the adapter position is this plus
     * extraSize(). E.g. wallpaper_1 gives 0, shown at position 2 without a custom file or 3 with
     * one.
     */
    public int indexOf(int res) {
        return mArray.indexOf(res);
    }

    public StaticRVAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    private File customerFile;
    private int selectIndex;

    /**
     * Dereferenced for the log, so customerFile must not be null. No refresh is triggered; the
     * extra tile and count appear on the next notifyDataSetChanged, such as the one in select.
     */
    public void setCustomerFile(File customerFile) {
        Log.w("WallpaperTag", " setCustomerFile " + customerFile.getAbsolutePath());
        this.customerFile = customerFile;
    }

    public File getCustomerFile() {
        return customerFile;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public int getItemCount() {
        // 28 tiles without a custom file, 29 with one.
        return extraSize() + (mArray == null ? 0 : mArray.size());
    }

    public int extraSize() {
        return existCustomerFile() ? 3 : 2;
    }

    public boolean existCustomerFile() {
        // The file is checked on disk at each call, so one deleted later drops the custom tile at
        // the next count or bind.
        return customerFile != null && customerFile.exists();
    }

    @Override
    public void onBindViewHolder(final WallpaperHolder holder, final int position) {
        String config = mContext.getSharedPreferences("CountDown", Context.MODE_PRIVATE).getString("GM_CONFIGS", "{}");

        JSONObject jsonObject = JSONObject.parseObject(config);
        int adFlag = jsonObject.getIntValue("adFlag");
        // A lock is allowed only when adFlag is neither 1 nor 4 and the config is empty or its
        // entry for the position code is not 1. With the default "{}", adFlag reads 0 and the size
        // is 0, so locks are allowed.
        boolean canLockStatic = adFlag != 1 && adFlag != 4 && (jsonObject == null || jsonObject.size() == 0 || jsonObject.getIntValue(String.valueOf(EAdPositionCode.staticWallpaper)) != 1);
        boolean canLockCustom = adFlag != 1 && adFlag != 4 && (jsonObject == null || jsonObject.size() == 0 || jsonObject.getIntValue(String.valueOf(EAdPositionCode.customUpload)) != 1);

        holder.lockView.setVisibility(View.INVISIBLE);

        if (position == 0) {
            holder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.wallpaper_add));
        } else if (position == 1) {
            holder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.gallery));
        } else if (existCustomerFile() && position == 2) {
            Glide.with(mContext).load(customerFile.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imageView);

            if (canLockCustom) {
                holder.lockView.setVisibility(View.VISIBLE);
            }
        } else {
            // E.g. position 2 without a custom file maps to mArray index 0 (wallpaper_1); with
            // one, position 3 maps to index 0.
            holder.imageView.setImageDrawable(mContext.getDrawable(mArray.get(position - extraSize())));

            // Offsets only by the custom tile, so index >= 7 means position 7 (or 8 with a custom
            // file), which is bundled index 5, wallpaper_6, either way. The first five bundled
            // wallpapers never get a lock.
            int index = position - (existCustomerFile() ? 1 : 0);
            if (index >= 7 && canLockStatic) {
                holder.lockView.setVisibility(View.VISIBLE);
            }
        }
        holder.imageView.setVisibility(View.VISIBLE);

        // Only the tile at position 26 (mArray.size()) gets 30 px left and right margins; every
        // other bind sets them back to 0, so a recycled holder does not keep them.
        FrameLayout.LayoutParams marginLayoutparams = new FrameLayout.LayoutParams(holder.cardView.getLayoutParams());
        int margin = position == mArray.size() ? 30 : 0;
        marginLayoutparams.setMargins(margin, 0, margin, 0);
        holder.cardView.setLayoutParams(marginLayoutparams);

        //框出当前选中的壁纸
        if (selectIndex != 0 && selectIndex != 1 && position == selectIndex) {
            holder.cardView.setSelected(true);
        } else {
            holder.cardView.setSelected(false);
        }

        // Listeners are attached only if one was set before this bind, so set it before data shows
        // or rebind afterwards.
        if (mOnItemClickListener != null) {
            //正常点击事件
            holder.itemView.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than captured at bind, so the reported position
                    // follows later shifts.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            }));

            // 长按事件
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also fire when the finger lifts.
                    return false;
                }
            });
        }
    }


    /**
     * 设置选中
     *
     * @param index 选中的 Index
     */
    public void select(int index) {
        // Takes an adapter position, the same numbering onBindViewHolder uses.
        selectIndex = index;
        //刷新数据
        notifyDataSetChanged();
    }

    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperHolder(mLayoutInflater.inflate(R.layout.wallpaper_mange_source_item, parent, false));
    }

    private WallpaperManageFragment.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final WallpaperManageFragment.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
