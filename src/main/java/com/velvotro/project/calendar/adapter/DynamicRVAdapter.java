/*
 * Lists wallpaper sources in a fixed order: an add tile at 0, a gallery tile at 1, the custom file
 * at 2 when it exists, then the three dynamic drawables. Each bind reads the saved ad config to
 * decide which custom and dynamic tiles show a lock, and marks the tile at selectIndex as
 * selected. Clicks and long clicks pass the holder's layout position to the listener from
 * setOnItemClickListener. Callers map positions back to drawables with indexOf and extraSize.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.WallpaperManageFragment;
import com.velvotro.project.commonlibrary.model.EAdPositionCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicRVAdapter extends RecyclerView.Adapter<WallpaperHolder> {
    /**
     * Static, so every instance shares the same three drawable ids.
     */
    private static List<Integer> mArray = null;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Starts at 1, the gallery tile, which bind never marks selected, so no tile shows selected
     * until select picks another.
     */
    private int selectIndex = 1;
    private WallpaperManageFragment.OnItemClickListener mOnItemClickListener;
    private File customerFile;
    static {
        mArray = new ArrayList<>();
        mArray.add(R.drawable.dynamic_1);
        mArray.add(R.drawable.dynamic_2);
        mArray.add(R.drawable.dynamic_3);

    }

    /**
     * Returns the index of res among the three drawables, or -1 if absent; its adapter position is
     * that index plus extraSize().
     */
    public int indexOf(int res){
        return mArray.indexOf(res);
    }

    public DynamicRVAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setCustomerFile(File file) {
        this.customerFile = file;
    }

    public File getCustomerFile() {
        return this.customerFile;
    }



    @Override
    public int getItemCount() {
        return extraSize() + (mArray == null ? 0 : mArray.size());
    }
    /**
     * Count of tiles before the drawables: add and gallery, plus the custom tile when its file
     * exists. With a file, getItemCount is 3 + 3 = 6; without one it is 2 + 3 = 5.
     */
    public int extraSize(){
        return existCustomerFile() ? 3: 2;
    }

    public boolean existCustomerFile() {
        // Checked on every call, so removing the file shifts the drawable positions on the next
        // bind.
        return this.customerFile != null && this.customerFile.exists();
    }


    @Override
    public void onBindViewHolder(final WallpaperHolder holder, int position) {
        // The config is re-read and re-parsed on each bind; with nothing saved, the default "{}"
        // parses to an empty object.
        String jsonLock = mContext.getSharedPreferences("CountDown",
                Context.MODE_PRIVATE).getString("GM_CONFIGS", "{}");

        JSONObject jsonObject = JSONObject.parseObject(jsonLock);
        int adFlag = jsonObject.getIntValue("adFlag");
        // adFlag 1 or 4 unlocks every tile; a missing adFlag reads as 0.
        boolean isVip = adFlag == 1 || adFlag == 4;

        // The lock icon is shown when the matching flag is false
        boolean isDynamicUnlocked = isVip || (jsonObject != null && jsonObject.size() != 0 && jsonObject.getIntValue(String.valueOf(EAdPositionCode.dynamicWallpaper)) == 1);
        // Each flag needs its own position code, used as a string key, mapped to 1; an empty
        // config leaves both false unless adFlag grants them.
        boolean isCustomUnlocked = isVip || (jsonObject != null && jsonObject.size() != 0 && jsonObject.getIntValue(String.valueOf(EAdPositionCode.customUpload)) == 1);

        // Reset first because holders are recycled; only the branches below turn the lock back on.
        holder.lockView.setVisibility(View.INVISIBLE);




        if (position == 0) {
            holder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.wallpaper_add));
        } else if(position == 1){
            holder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.gallery));
        }else if(existCustomerFile() && position == 2){
            // Loads from the file's absolute path without Glide's disk cache.
            Glide.with(mContext)
                    .load(customerFile.getAbsolutePath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.imageView);
            if(!isCustomUnlocked){
                holder.lockView.setVisibility(View.VISIBLE);
            }
        }else {

            // Example without a custom file: positions 2, 3 and 4 map to drawables 0, 1 and 2;
            // with one, positions 3, 4 and 5 do.
            holder.imageView.setImageDrawable(mContext.getDrawable(mArray.get(position-extraSize())));
            // The first dynamic drawable is never locked. Without a custom file the threshold is
            // 3, so positions 3 and 4 lock; with one it is 4, so positions 4 and 5 lock.
            if(position >= (existCustomerFile() ? 1 : 0) + 3 && !isDynamicUnlocked){
                holder.lockView.setVisibility(View.VISIBLE);
            }

        }



        holder.imageView.setVisibility(View.VISIBLE);
        // Positions 0 and 1 are never shown selected, even when selectIndex names them.
        holder.cardView.setSelected(selectIndex != 0 &&selectIndex != 1 && position == selectIndex);

        // Listeners are attached only if one was set before this bind; each reports the position
        // at tap time.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Rebinds every tile so the previous selection clears.
     */
    public void select(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }
    public int getSelectIndex(){
        return this.selectIndex;
    }



    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperHolder(mLayoutInflater.inflate(R.layout.wallpaper_mange_source_item, parent, false));
    }


    public void setOnItemClickListener(WallpaperManageFragment.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
