/*
 * Single-choice list of event titles in which one row shows a check image. mSelectedPosition
 * decides the check on every bind, and selectViewItem flips the checks on already-bound holders at
 * once, so a tap needs no rebind. Holders are recorded on bind, and update clears that record and
 * rebinds all rows. Taps are handled only once a listener has been set.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarWidgetEventAdapter extends RecyclerView.Adapter<CalendarWidgetEventAdapter.ItemViewHolder> {
    Context context;
    List<CalendarEvent> mEventList;
    protected ItemViewHolder.OnSwapItemClick mOnSwapItemClick;
    List<ItemViewHolder> mViewHolderList = new ArrayList<>();
    // Position of the checked row; position 0 starts checked.
    int mSelectedPosition = 0;

    /**
     * Returns the list passed to update itself.
     */
    public List<CalendarEvent> getDatas() {
        return mEventList;
    }

    public CalendarWidgetEventAdapter(Context context) {
        this.context = context;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        ItemViewHolder vh = null;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_event_widget_page_item, parent, false);
        vh = new ItemViewHolder(view);

        ItemViewHolder finalVh = vh;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap neither selects the row nor reports it. With one, the
                // check moves first and then the holder's current event is reported.
                if (mOnSwapItemClick != null) {
                    selectViewItem(finalVh);
                    mOnSwapItemClick.onItemClick(finalVh.data);
                }
            }
        });


        return vh;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Every bind fills the holder; the list records the holders selectViewItem unchecks.
        if (!mViewHolderList.contains(holder)) {
            mViewHolderList.add(holder);
        }
        initViewItem(holder, position);
    }

    @Override
    public int getItemCount() {
        int size = mEventList == null ? 0 : mEventList.size();
        Logger.d(" mEventList getItemCount %d ", size);

        return size;
    }

    /**
     * Rebinding a recycled holder restores its check from mSelectedPosition, so rows that were off
     * screen during a selection change come back right.
     */
    public void initViewItem(ItemViewHolder holder, int position) {
        holder.data = mEventList.get(position);
        CalendarEvent item = holder.data;
        holder.title.setText(CalendarEventUiUtils.getEventName(item));
        // Only the selected row shows the check. INVISIBLE keeps the row's layout space.
        holder.checked.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Example: with row 0 checked, tapping row 2 sets mSelectedPosition to 2, hides the check on
     * row 0 and every other recorded holder, and shows it on row 2. When row 0 is later rebound, 0
     * differs from 2, so it stays unchecked.
     */
    public void selectViewItem(ItemViewHolder holder) {
        mSelectedPosition = holder.getAdapterPosition();
        for (ItemViewHolder item : mViewHolderList) {
            if (holder == item) {
               continue;
            }
            item.checked.setVisibility(View.INVISIBLE);
        }
        holder.checked.setVisibility(View.VISIBLE);
    }


    public void update(List<CalendarEvent> eventList) {
        Logger.d("mEventList  update ", new Gson().toJson(eventList));
        // mSelectedPosition is not reset, so the same index stays checked in the new list.
        this.mEventList = eventList;
        mViewHolderList.clear();
        notifyDataSetChanged();

    }

    public void setOnSwapItemClick(ItemViewHolder.OnSwapItemClick mOnSwapItemClick) {
        this.mOnSwapItemClick = mOnSwapItemClick;
    }


    /**
     * Holds the title and check views; data is the event last bound, which the click listener
     * reads.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public OnSwapItemClick mOnSwapItemClick;
        public TextView title;

        public ImageView checked;
        CalendarEvent data;


        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.event_item_title);
            checked = itemView.findViewById(R.id.event_item_checked);
        }

        public interface OnSwapItemClick {
            public void onItemClick(CalendarEvent calendarEvent);
        }

    }

}
