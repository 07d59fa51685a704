/*
 * Calendar-style event card that inflates its layout into itself and on update fills the title,
 * unit, date line, notes and animated duration counter from a CalendarEvent. The title background
 * is orange for a past event and blue otherwise. When the event's display unit differs from the
 * last one seen, the counter is hidden and a runnable posted to the main looper shows it again.
 * Any earlier pending runnable is cancelled first.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.util.DimenUtils;

public class EventCalendarView extends EventView {

    View mView;
    TextView title;
    TextView notes;
    TextView targetDay;
    TextView unit;

    /**
     * Unit from the previous update. It starts at 0, so a first event whose unit is 0 does not
     * hide the counter.
     */
    int lastUnit;

    /**
     * Bound to the main looper, so the posted runnable changes visibility on the UI thread.
     */
    private Handler handler  = new Handler(Looper.getMainLooper());
    Runnable runnable;

    public EventCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EventCalendarView(Context context) {
        this(context, null);
    }

    public EventCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.calendar_detail_view_item_calendar_style, this, true);
        title = mView.findViewById(R.id.event_title_id);
        title.getPaint().setFakeBoldText(true);
        // Sets the inherited content container that getContent exposes.
        content = mView.findViewById(R.id.content_id);
        remainDays = mView.findViewById(R.id.duration_id);
        unit = mView.findViewById(R.id.unit_id);
        targetDay = mView.findViewById(R.id.target_date_id);
        notes = mView.findViewById(R.id.note_id);
    }

    @Override
    public void update(CalendarEvent event) {
        Logger.d("update %s", event.getTitle());
        title.setText(CalendarEventUiUtils.getEventName(event));
        if(event.isPast()){
            title.setBackgroundResource(R.drawable.bg_top_rectangle_orange);
        }else {
            title.setBackgroundResource(R.drawable.bg_top_rectangle_blue);
        }

        String unitStr = CalendarEventUiUtils.getUnit(event);
        unit.setText(unitStr);
        unit.setVisibility(TextUtils.isEmpty(unitStr) ? GONE : VISIBLE);
        TextView target = this.targetDay;
        StringBuilder stringBuilder = new StringBuilder();
        if (DateUtils.getTargetDate(event).after(DateUtils.today())) {
            stringBuilder.append(getContext().getString(R.string.target_day_is));
        } else {
            stringBuilder.append(getContext().getString(R.string.start_day_is));
        }
        stringBuilder.append(CalendarEventUiUtils.getTargetDay(event));
        target.setText(stringBuilder.toString());
        notes.setText(event.getNotes() == null ? "" : event.getNotes());
        notes.setText(event.getNotes() == null ? "" : event.getNotes());

        String daysStr = CalendarEventUiUtils.getDurationDisplayViaUnit(event);
        // Cancels a reshow still queued from an earlier update and shows the counter directly; if
        // the unit changed again, it is hidden just below.
        if(runnable != null){
            handler.removeCallbacks(runnable);
            remainDays.setVisibility(VISIBLE);
        }
        int unit = event.getUnit();
        // For example, lastUnit 0 and an event unit of 2 hide the counter and post the reshow; a
        // later update with unit 2 skips this branch.
        if(unit != lastUnit){
            // Hide the counter while the display unit changes and show it again on the next loop pass
            this.lastUnit = unit;
            remainDays.setVisibility(INVISIBLE);

            runnable = new Runnable() {
                @Override
                public void run() {
                    remainDays.setVisibility(VISIBLE);
                }
            };
            // A delay of 0 still queues the runnable, so it runs only after this update returns
            // and earlier queued messages are handled.
            handler.postDelayed(runnable, 0);
        }

        // The counter text size is derived from the duration string before the text and the
        // event's animation are applied.
        remainDays.updateTextSize(DimenUtils.getAnimatorTextSize(getContext(), daysStr));
        remainDays.setText(daysStr);
        remainDays.updateAnimation(event.getAnimation());
    }

}
