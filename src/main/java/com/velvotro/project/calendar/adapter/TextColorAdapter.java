/*
 * RecyclerView adapter for the wallpaper editor's text colour row. The colour strings live in one
 * static list shared by all instances. indexOf turns a stored colour back into a position, select
 * sets the highlighted tile, and getSelectColor reads the string for a position. Each bind reads
 * the GM_CONFIGS JSON from the CountDown preferences to decide whether the lock mark shows, and
 * taps reach the listener as layout positions.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.WallpaperManageFragment;
import com.velvotro.project.commonlibrary.model.EAdPositionCode;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Text colour picker of the wallpaper editor. Each tile shows one colour string; tiles from index 7
 * carry the lock under the same GM_CONFIGS rule as the wallpaper lists (key textColor).
 */
public class TextColorAdapter extends RecyclerView.Adapter<WallpaperHolder> {

    /**
     * "#FFFFFF" is the event's default colour and stays at index 0.
     */
    private static List<String> mArray = new ArrayList<>();

    static {
        mArray.add("#FFFFFF");
        mArray.add("#000000");
        mArray.add("#FF4D4F");
        mArray.add("#FFC53D");
        mArray.add("#73D13D");
        mArray.add("#40A9FF");
        mArray.add("#9254DE");
        mArray.add("#FF85C0");
        mArray.add("#FFF566");
        mArray.add("#36CFC9");
        mArray.add("#597EF7");
        mArray.add("#FA8C16");
        mArray.add("#8C8C8C");
        mArray.add("#A0522D");
    }

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private int selectIndex = 0;
    private WallpaperManageFragment.OnItemClickListener mOnItemClickListener;

    public TextColorAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Position of a colour string, ignoring case. A colour not in the list gives 0, never -1.
     */
    public int indexOf(String color) {
        for (int i = 0; i < mArray.size(); i++) {
            if (mArray.get(i).equalsIgnoreCase(color)) {
                return i;
            }
        }
        // Falling back to 0 selects white: indexOf("#123456") gives 0, just as indexOf("#ffffff")
        // does.
        return 0;
    }

    public String getSelectColor(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to 13.
        return mArray.get(position);
    }

    public void select(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public int getItemCount() {
        return mArray.size();
    }

    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperHolder(mLayoutInflater.inflate(R.layout.wallpaper_mange_source_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WallpaperHolder holder, int position) {
        // Preferences are reread on every bind, so a changed config shows on the next rebind. A
        // missing entry gives "{}", which parses to an empty object.
        String config = mContext.getSharedPreferences("CountDown", Context.MODE_PRIVATE).getString("GM_CONFIGS", "{}");
        JSONObject jsonObject = JSONObject.parseObject(config);
        int adFlag = jsonObject.getIntValue("adFlag");
        // fastjson's getIntValue reads a missing key as 0. The lock shows only when adFlag is
        // neither 1 nor 4, and either the config is empty or the entry keyed by
        // EAdPositionCode.textColor is not 1. For example, {} gives true, an adFlag of 1 gives
        // false, and adFlag 0 with that entry set to 1 also gives false.
        boolean canLockColor = adFlag != 1 && adFlag != 4 && (jsonObject.size() == 0 || jsonObject.getIntValue(String.valueOf(EAdPositionCode.textColor)) != 1);

        // Each tile draws its colour as a ColorDrawable built from the #RRGGBB string.
        holder.imageView.setImageDrawable(new ColorDrawable(Color.parseColor(mArray.get(position))));
        holder.imageView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the tile's layout the same whether it is locked or not.
        holder.lockView.setVisibility(position >= 7 && canLockColor ? View.VISIBLE : View.INVISIBLE);
        holder.cardView.setSelected(position == selectIndex);

        // The listener must be set before rows are bound; rows bound earlier have no click handler
        // until they are rebound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder reports the row it
                    // currently shows.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }));
        }
    }

    public void setOnItemClickListener(WallpaperManageFragment.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
