/*
 * Feeds a RecyclerView of calendar events. Position 0 is drawn through a TopEventView header, and
 * each later position is drawn as a row with title, duration and target day. Each holder's layout
 * contains both parts, and the part not in use is set GONE. update swaps in a new list and clears
 * the recorded holders, onBindViewHolder records each bound holder and fills it through
 * initViewItem, and refresh walks the recorded holders so each re-renders from the event stored on
 * it. Taps report the holder's current event to the listener set through setOnSwapItemClick.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.view.TopEventView;
import com.velvotro.project.uilibrary.view.widgets.TextAnimatorView;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the first event as a pinned header (TopEventView) and every later event as a swipeable
 * row. A holder is filled on every bind, so a recycled row shows its new position's event.
 */
public class CalendarFullEventAdapter extends RecyclerView.Adapter<CalendarFullEventAdapter.MyViewHolder> {
    /**
     * Each holder this adapter creates is given these same three swipe actions; the subclass
     * builds its own set under the same names.
     */
    final QMUISwipeAction mTopAction;
    final QMUISwipeAction mEditAction;
    final QMUISwipeAction mDeleteAction;
    Context context;
    /**
     * Null until update is called; getItemCount then reports 0, so no bind reads it.
     */
    List<CalendarEvent> mEventList;
    protected MyViewHolder.OnSwapItemClick mOnSwapItemClick;
    /**
     * Holders bound since the last update, in first-bind order; the contains check keeps each
     * holder listed once.
     */
    List<MyViewHolder> mViewHolderList = new ArrayList<>();

    /**
     * Returns the list passed to update itself, not a copy, so edits to it change what the next
     * bind shows.
     */
    public List<CalendarEvent> getDatas() {
        return mEventList;
    }

    public CalendarFullEventAdapter(Context context) {
        this.context = context;
        // One builder carries the shared size, colors and padding; each text(...).build() pair
        // then yields an action that differs only in its label.
        QMUISwipeAction.ActionBuilder builder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(Color.WHITE)
                .backgroundColor(0x12000000)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));
        mTopAction = builder.text("置顶").build();
        mEditAction = builder.text("编辑").build();
        mDeleteAction = builder.text("删除").build();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        FullViewHolder vh = null;

        // One layout serves both the header and the row, and every holder gets all three swipe
        // actions.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_event_full_page_item, parent, false);
        vh = new FullViewHolder(view);
        vh.addSwipeAction(mTopAction);
        vh.addSwipeAction(mEditAction);
        vh.addSwipeAction(mDeleteAction);

        FullViewHolder finalVh = vh;
        // The listener reads finalVh.data at tap time, so it reports whatever event the holder was
        // last bound to; nothing happens while no listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwapItemClick != null) {
                    mOnSwapItemClick.onItemClick(finalVh.data);
                }
            }
        });


        return vh;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every bind fills the holder; the list records the holders refresh() ticks.
        if (!mViewHolderList.contains(holder)) {
            mViewHolderList.add(holder);
        }
        initViewItem(holder, position);
    }

    /**
     * Fills one holder from mEventList.get(position). The subclass overrides this, and the base
     * onBindViewHolder then calls the override. For a list [A, B, C], position 0 shows A in the
     * header, and positions 1 and 2 show B and C as rows.
     */
    public void initViewItem(MyViewHolder holder, int position) {
        FullViewHolder viewHolder = (FullViewHolder) holder;
        CalendarEvent item = mEventList.get(position);
        // Stored before any branch, so clicks and refresh use this event even when it is null.
        viewHolder.data = item;
        // Position 0 is the pinned slot. A null item there hides both the header and the row.
        if (position == 0) {
            if (item == null) {
                viewHolder.topEvent.setVisibility(View.GONE);
                viewHolder.item.setVisibility(View.GONE);
                return;
            }
            viewHolder.topEvent.setVisibility(View.VISIBLE);
            viewHolder.item.setVisibility(View.GONE);
            viewHolder.topEvent.updateEvent(item);
            return;
        }
        // A recycled holder may last have shown the header, so both visibilities are reset before
        // the row texts are written.
        viewHolder.topEvent.setVisibility(View.GONE);
        viewHolder.item.setVisibility(View.VISIBLE);
        viewHolder.title.setText(CalendarEventUiUtils.getEventName(item));
        String duration = CalendarEventUiUtils.getDurationDisplayViaUnit(item);
        // The duration view gets the number text with the unit appended as one string.
        viewHolder.duration.setText(duration + CalendarEventUiUtils.getUnit(item));

        viewHolder.time.setText(CalendarEventUiUtils.getTargetDay(item));
    }


    @Override
    public int getItemCount() {
        int size = mEventList == null ? 0 : mEventList.size();
        Logger.d(" mEventList getItemCount %d ", size);

        return size;
    }

    /**
     * Re-renders holders in place without notifying the adapter. Each listed holder updates from
     * its own stored data, not from mEventList. A holder whose position is pending gets
     * NO_POSITION, -1, and so takes the row branch.
     */
    public void refresh(){
        for(MyViewHolder item:mViewHolderList){
            // The index is the holder's adapter position. Index 0 re-renders as the pinned header.
            item.update(item.getAdapterPosition());
        }
    }

    public void update(List<CalendarEvent> eventList) {
        Logger.d("mEventList  update ", new Gson().toJson(eventList));
        // The reference is kept as given; a null list makes getItemCount return 0.
        this.mEventList = eventList;
        // The holders are recorded again as they are bound with the new list.
        mViewHolderList.clear();
        // Rebinds every visible position, which also refills mViewHolderList.
        notifyDataSetChanged();

    }

    public void setOnSwapItemClick(MyViewHolder.OnSwapItemClick mOnSwapItemClick) {
        this.mOnSwapItemClick = mOnSwapItemClick;
    }


    /**
     * Base holder for both adapters. data is the event bound last: initViewItem sets it, and the
     * click listener and update read it.
     */
    public static abstract class MyViewHolder extends QMUISwipeViewHolder {
        public LinearLayout swipeLayout;
        public OnSwapItemClick mOnSwapItemClick;
        CalendarEvent data;


        public MyViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);

        }

        public interface OnSwapItemClick {
            public void onItemClick(CalendarEvent calendarEvent);
        }

        /**
         * Re-renders from the stored data; index 0 selects the header behaviour, and any other
         * index selects the row behaviour.
         */
        public abstract void update(int index);
    }

    /**
     * Holds the header and row views of calendar_event_full_page_item; initViewItem toggles which
     * of the two is visible.
     */
    public static class FullViewHolder extends MyViewHolder {
        public TopEventView topEvent;
        public LinearLayout item;
        public TextView time;
        public TextView title;
        public TextAnimatorView duration;
        public TextView unit;
        public View durationBg;

        public FullViewHolder(View itemView) {
            super(itemView);
            topEvent = itemView.findViewById(R.id.top_event);
            item = itemView.findViewById(R.id.menu_item_layout);
            time = itemView.findViewById(R.id.item_time);
            title = itemView.findViewById(R.id.item_title);
            duration = itemView.findViewById(R.id.item_duration);
            unit = itemView.findViewById(R.id.item_unit);
            durationBg = itemView.findViewById(R.id.item_duration);
        }

        /**
         * For index 0 this shows the header again with the stored event. For a row it rewrites
         * only the duration text and leaves title, time and visibility as bound. Null data hides
         * the header and leaves the row as it was.
         */
        @Override
        public void update(int index) {
            if (data != null) {
                if (index == 0) {
                    topEvent.setVisibility(View.VISIBLE);
                    item.setVisibility(View.GONE);
                    topEvent.updateEvent(data);
                } else {
                    duration.setText(CalendarEventUiUtils.getDurationDisplayViaUnit(data) + CalendarEventUiUtils.getUnit(data));
                }
            } else {
                topEvent.setVisibility(View.GONE);
            }

        }
    }

}
