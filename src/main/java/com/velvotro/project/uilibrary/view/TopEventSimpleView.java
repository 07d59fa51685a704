/*
 * A card view showing one calendar event: its name, a line with its target or start date, and how
 * many days are left. updateEvent renders an event and keeps it, and update redraws the kept event
 * so that the date-dependent text is recomputed. Both do nothing until a non-null event has been
 * given.
 */
package com.velvotro.project.uilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

public class TopEventSimpleView extends FrameLayout {

    private TextView eventName, leftDays, targeDate;
    private CalendarEvent topCalendarEvent;
    private View mView;
    private Context mContext;

    public TopEventSimpleView(Context context) {
        this(context, null);
    }

    public TopEventSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopEventSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.top_event_simple_view, this, true);
        eventName = mView.findViewById(R.id.tx_event_name);
        eventName.getPaint().setFakeBoldText(true);
        leftDays = mView.findViewById(R.id.tx_left_day);
        targeDate = mView.findViewById(R.id.target_date_id);
    }

    public void update(){
        updateEvent(topCalendarEvent);
    }

    public void updateEvent(CalendarEvent e) {
        if(e == null){
            return;
        }
        // The event is stored only after the null check, so a null call keeps the previous event
        // for later update() calls.
        this.topCalendarEvent = e;
        eventName.setText(CalendarEventUiUtils.getEventName(e));
        // A target date after today gets the target_day_is label, and today or an earlier date
        // gets start_day_is. The label is followed by the day text from getTargetDay.
        targeDate.setText(new StringBuilder().append(
                DateUtils.getTargetDate(e).after(DateUtils.today())?
                        getContext().getString(R.string.target_day_is):
                        getContext().getString(R.string.start_day_is)).append(CalendarEventUiUtils.getTargetDay(e)).toString());
        leftDays.getPaint().setFakeBoldText(true);
        // The day count is turned into text by concatenating it with "", because setText(int)
        // would treat a plain number as a string resource ID.
        leftDays.setText(CalendarEventUiUtils.getDurationViaUnit(EDisplayUnit.Day,DateUtils.getTargetDate(topCalendarEvent))+"");

    }
}
