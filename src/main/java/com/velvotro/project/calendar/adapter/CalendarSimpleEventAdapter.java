/*
 * Variant of the full adapter that inflates calendar_event_simple_page_item, uses a
 * TopEventSimpleView header and styles its swipe actions with gray text on white. It keeps the
 * parent's list, recorded holders, refresh and update logic. The parent's onBindViewHolder calls
 * this class's initViewItem, which renders day counts and colors the duration backgrounds by
 * whether the event is past.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.view.TopEventSimpleView;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class CalendarSimpleEventAdapter extends CalendarFullEventAdapter {
    /**
     * These hide the parent's same-named fields. Code in this class, such as onCreateViewHolder,
     * uses these, while the parent's constructor still builds its own set.
     */
    final QMUISwipeAction mTopAction;
    final QMUISwipeAction mEditAction;
    final QMUISwipeAction mDeleteAction;
    private Context mContext;

    public CalendarSimpleEventAdapter(Context context) {
        // super builds the parent's actions first; this constructor then builds the ones its
        // holders use.
        super(context);
        this.mContext = context;
        QMUISwipeAction.ActionBuilder builder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(0xff808080)
                .backgroundColor(Color.WHITE)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));
        mTopAction = builder.text("置顶").build();
        mEditAction = builder.text("编辑").build();
        mDeleteAction = builder.text("删除").build();
    }


    /**
     * Each holder gets this class's three actions, and its click listener reports the holder's
     * data at tap time, as in the parent.
     */
    @Override
    public CalendarFullEventAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        SimpleViewHolder vh = null;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_event_simple_page_item, parent, false);
        vh = new SimpleViewHolder(view);
        vh.addSwipeAction(mTopAction);
        vh.addSwipeAction(mEditAction);
        vh.addSwipeAction(mDeleteAction);

        SimpleViewHolder finalVh = vh;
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


    /**
     * Expects holders made by this class's onCreateViewHolder; the cast fails for any other holder
     * type.
     */
    @Override
    public void initViewItem(MyViewHolder holder, int position) {
        SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
        CalendarEvent item = mEventList.get(position);
        viewHolder.data = item;
        // Position 0 follows the parent's rules: a null item hides both parts, otherwise only the
        // header shows.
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
        viewHolder.topEvent.setVisibility(View.GONE);
        viewHolder.item.setVisibility(View.VISIBLE);
        viewHolder.title.setText(CalendarEventUiUtils.getEventName(item));
        StringBuilder duration = new StringBuilder();
        // The count is always in days from the event's target date, and no unit text is appended
        // here, unlike the parent.
        duration.append(CalendarEventUiUtils.getDurationViaUnit(
                EDisplayUnit.Day,
                DateUtils.getTargetDate(item)));


        viewHolder.duration.setText(duration.toString());
        // Fake bold is set on the title's paint on every bind, so recycled holders keep it.
        TextPaint paint = viewHolder.title.getPaint();
        paint.setFakeBoldText(true);

        // Rows after position 0 need a non-null event, since isPast is called on it directly. Past
        // events get the pass backgrounds and others the feature ones, on both the duration and
        // unit views.
        boolean isPast = item.isPast();
        if (isPast) {
            viewHolder.duration.setBackgroundResource(R.drawable.bg_simple_item_pass_duration);
            viewHolder.unit.setBackgroundResource(R.drawable.bg_simple_item_pass_unit);

        } else {

            viewHolder.duration.setBackgroundResource(R.drawable.bg_simple_item_feature_duration);
            viewHolder.unit.setBackgroundResource(R.drawable.bg_simple_item_feature_unit);
        }


    }


    /**
     * Views of the simple layout; unit only receives a background, and this adapter never sets its
     * text.
     */
    public static class SimpleViewHolder extends CalendarFullEventAdapter.MyViewHolder {
        public TopEventSimpleView topEvent;
        public LinearLayout item;
        public TextView title;
        public TextView duration;
        public TextView unit;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            topEvent = itemView.findViewById(R.id.top_event);
            item = itemView.findViewById(R.id.menu_item_layout);
            title = itemView.findViewById(R.id.item_title);
            duration = itemView.findViewById(R.id.item_duration);
            unit = itemView.findViewById(R.id.item_unit);
        }

        /**
         * Same as the parent's update, but the header is a TopEventSimpleView. The row branch
         * writes getDurationDisplayViaUnit plus getUnit into duration, replacing the day count set
         * at bind.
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
