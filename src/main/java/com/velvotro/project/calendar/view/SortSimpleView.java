/*
 * Simple-style sort screen. It uses the same layout as the simple home page, skips background
 * updates and makes update() a no-op. Its adapter shows a top-event card in the first row and, in
 * later rows, a bold event name, a day count and past or future backgrounds.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.util.RecycleViewDivider;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.view.TopEventSimpleView;

public class SortSimpleView extends SortView {
    public SortSimpleView(Context context) {
        this(context, null);
    }

    public SortSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    int getLayoutId() {
        return R.layout.home_simple_page_view;
    }

    @Override
    void updateBackground() {
    }

    /**
     * A transparent divider of dimen_size_30 separates rows by space alone. The adapter is
     * attached before update fills it with all events.
     */
    protected void initAdapter() {
        mBaseSwipListAdapter = new SortSimpleEventAdapter(getContext());
        final int size = getResources().getDimensionPixelOffset(R.dimen.dimen_size_30);
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, size, getResources().getColor(android.R.color.transparent)));
        recyclerView.setAdapter(mBaseSwipListAdapter);
        mBaseSwipListAdapter.update(CommonLib.shareInstance().getEventsManager().getAllEvents());
    }

    public class SortSimpleEventAdapter extends SortViewAdapter {
        private Context mContext;

        public SortSimpleEventAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_calendar_event_simple_item, parent, false);
            return new SimpleViewHolder(mView);
        }

        @Override
        public void initViewItem(MyViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder here builds nothing but SimpleViewHolder
            // instances.
            SimpleViewHolder myViewHolder = (SimpleViewHolder) holder;
            CalendarEvent data = mEventList.get(position);
            // Stored on the holder so its update(position) can redraw from it later.
            myViewHolder.data = data;
            // A null entry at position 0 hides both the card and the item.
            if (position == 0) {
                if (data == null) {
                    myViewHolder.topEvent.setVisibility(View.GONE);
                    myViewHolder.item.setVisibility(View.GONE);
                    return;
                } else {
                    myViewHolder.topEvent.setVisibility(View.VISIBLE);
                    myViewHolder.item.setVisibility(View.GONE);
                    myViewHolder.topEvent.updateEvent(data);
                    return;
                }
            }
            myViewHolder.topEvent.setVisibility(View.GONE);
            myViewHolder.item.setVisibility(View.VISIBLE);
            myViewHolder.title.setText(CalendarEventUiUtils.getEventName(data));
            // The day count is computed against the event's target date in Day units, and the
            // empty-string concatenation turns the number into text.
            myViewHolder.duration.setText("" + CalendarEventUiUtils.getDurationViaUnit(EDisplayUnit.Day, DateUtils.getTargetDate(data)));
            myViewHolder.title.getPaint().setFakeBoldText(true);
            // Past events get the pass backgrounds on both the number and the unit; all others get
            // the feature backgrounds.
            if (data.isPast()) {
                myViewHolder.duration.setBackgroundResource(R.drawable.bg_simple_item_pass_duration);
                myViewHolder.unit.setBackgroundResource(R.drawable.bg_simple_item_pass_unit);
            } else {
                myViewHolder.duration.setBackgroundResource(R.drawable.bg_simple_item_feature_duration);
                myViewHolder.unit.setBackgroundResource(R.drawable.bg_simple_item_feature_unit);
            }
        }
    }

    /**
     * Holds both row forms from sort_calendar_event_simple_item: the top-event card and the item
     * layout with title, duration and unit.
     */
    public class SimpleViewHolder extends MyViewHolder {
        public LinearLayout item;
        public TopEventSimpleView topEvent;
        public TextView duration;
        public TextView unit;
        public TextView title;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            topEvent = itemView.findViewById(R.id.top_event);
            item = itemView.findViewById(R.id.menu_item_layout);
            title = itemView.findViewById(R.id.item_title);
            duration = itemView.findViewById(R.id.item_duration);
            unit = itemView.findViewById(R.id.item_unit);
        }

        @Override
        public void update(int position) {
            // Redraws from the data stored at bind time. Row 0 shows the card. Later rows only get
            // new duration text, the display string followed directly by the unit string, and keep
            // the visibility set in initViewItem. With null data only the card is hidden.
            if (data != null) {
                if (position == 0) {
                    topEvent.setVisibility(View.VISIBLE);
                    item.setVisibility(View.GONE);
                    topEvent.updateEvent(data);
                } else {
                    String textString = CalendarEventUiUtils.getDurationDisplayViaUnit(data);
                    String unitStr = CalendarEventUiUtils.getUnit(data);
                    duration.setText(textString + unitStr);
                }
            } else {
                topEvent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overrides update with an empty body, so calls to update on this view do nothing.
     */
    public void update() {
    }
}
