/*
 * Poster-style event card that inflates its layout into itself and on update fills the title,
 * unit, date line, notes and animated counter from a CalendarEvent, all in one color parsed from
 * the event. It hides the counter when the display unit changes and shows it again from a runnable
 * posted to the main looper, cancelling any pending one first. Each update ends by recording the
 * event in calendarEvent.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.graphics.Color;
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
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.util.DimenUtils;

public class EventPosterView extends EventView {
    View mView;
    TextView title;
    TextView notes;
    TextView targetDay;
    TextView unit;

    /**
     * Unit from the previous update, initially 0; update compares against it to detect a unit
     * change.
     */
    int lastUnit;

    /**
     * Main-looper handler, so the reshow runs on the UI thread.
     */
    private Handler handler  = new Handler(Looper.getMainLooper());
    Runnable runnable;
    public EventPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EventPosterView(Context context) {
        this(context, null);
    }

    public EventPosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.calendar_detail_view_item_poster_style, this, true);
        title = mView.findViewById(R.id.event_title_id);
        content = mView.findViewById(R.id.content_id);
        remainDays = mView.findViewById(R.id.duration_id);
        unit = mView.findViewById(R.id.unit_id);
        targetDay = mView.findViewById(R.id.target_date_id);
        notes = mView.findViewById(R.id.note_id);
    }

    /**
     * Last event recorded by rememberEvent; it is null until the first update.
     */
    CalendarEvent calendarEvent;

    @Override
    public void update(CalendarEvent event) {
        Logger.d("update %s", event.getTitle());
        // Color.parseColor throws IllegalArgumentException for an unparseable color string, before
        // any view is changed.
        int color = Color.parseColor(event.getTextColor());
        title.setText(CalendarEventUiUtils.getEventName(event));
        title.setTextColor(color);

        String unitStr = CalendarEventUiUtils.getUnit(event);
        unit.setText(unitStr);
        unit.setTextColor(color);
        // unitStr is dereferenced directly, so getUnit must not return null here.
        unit.setVisibility(unitStr.isEmpty() ? GONE : VISIBLE);
        TextView target = this.targetDay;
        StringBuilder stringBuilder = new StringBuilder();
        // A target date after DateUtils.now() gets the target prefix; any other date gets the
        // start prefix.
        if (DateUtils.getTargetDate(event).after(DateUtils.now())) {
            stringBuilder.append(getContext().getString(R.string.target_day_is));
        } else {
            stringBuilder.append(getContext().getString(R.string.start_day_is));
        }
        stringBuilder.append(CalendarEventUiUtils.getTargetDay(event));
        target.setText(stringBuilder.toString());
        target.setTextColor(color);
        notes.setText(event.getNotes() == null ? "" : event.getNotes());
        notes.setTextColor(color);

        String daysStr = CalendarEventUiUtils.getDurationDisplayViaUnit(event);
        // A reshow still queued from an earlier update is cancelled and the counter shown at once,
        // before the unit check may hide it again.
        if(this.runnable != null){
            handler.removeCallbacks(runnable);
            remainDays.setVisibility(VISIBLE);
        }
        int unit = event.getUnit();
        // For example, with lastUnit 0 and event unit 3, the counter is hidden, lastUnit is set to
        // 3 and a reshow is queued; the next update with unit 3 leaves it visible.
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
            // A zero delay still defers the reshow until after this update and any earlier queued
            // messages.
            handler.postDelayed(runnable, 0);
        }

        remainDays.updateTextSize(DimenUtils.getAnimatorTextSize(getContext(), daysStr));
        remainDays.setText(daysStr);
        remainDays.updateAnimation(event.getAnimation());
        remainDays.updateTextColor(color);

        rememberEvent(event);
    }

    /**
     * Null is ignored, so the previous event stays. An event equal by equals to the stored one
     * does not replace it, so the earlier instance is kept.
     */
    private void rememberEvent(CalendarEvent calendarEvent) {
        if(calendarEvent == null){
            return;
        }
        if (this.calendarEvent == null || !this.calendarEvent.equals(calendarEvent)) {
            this.calendarEvent = calendarEvent;
        }
    }

}
