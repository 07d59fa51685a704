/*
 * Event card that inflates its layout into itself, shrinks the text of three labels, and on update
 * fills the title, unit, date line, notes and animated duration counter from a CalendarEvent. All
 * texts share one color parsed from the event, and the counter's size, text, animation and color
 * are set in that order.
 */
package com.velvotro.project.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class CalendarDetailItemView extends EventView {

    View mView;
    TextView title;
    TextView notes;
    TextView targetDay;
    TextView unit;


    public CalendarDetailItemView(Context context) {
        this(context, null);
    }

    public CalendarDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attach set to true adds the layout's views as children of this
        // FrameLayout, and inflate then returns this view as mView.
        mView = inflater.inflate(R.layout.calendar_detail_view_item, this, true);
        title = mView.findViewById(R.id.event_title_id);
        // Scales the layout-defined size to 0.624 of itself in pixels, so 20px becomes 12.48px.
        // This runs once per construction, so the scaling is not compounded.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (title.getTextSize() * 0.624));
        title.getPaint().setFakeBoldText(true);
        // Assigns the counter inherited from EventView, which update(int, int) and getRemainDays
        // depend on.
        remainDays = mView.findViewById(R.id.duration_id);
        unit = mView.findViewById(R.id.unit_id);
        targetDay = mView.findViewById(R.id.target_date_id);
        targetDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (targetDay.getTextSize() * 0.624));
        notes = mView.findViewById(R.id.note_id);
        notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (notes.getTextSize() * 0.624));
    }

    @Override
    public void update(CalendarEvent event) {
        Logger.d("update %s", event.getTitle());
        // Color.parseColor throws IllegalArgumentException if the event's text color is not a
        // parseable color string.
        int color = Color.parseColor(event.getTextColor());
        title.setText(CalendarEventUiUtils.getEventName(event));
        title.setTextColor(color);

        String unitStr = CalendarEventUiUtils.getUnit(event);
        unit.setText(unitStr);
        unit.setTextColor(color);
        // GONE removes the unit label from the layout when it has no text, instead of leaving an
        // empty gap.
        unit.setVisibility(TextUtils.isEmpty(unitStr) ? GONE : VISIBLE);
        TextView target = this.targetDay;
        StringBuilder stringBuilder = new StringBuilder();
        // A strictly future target date gets the target prefix; a date equal to today or earlier
        // gets the start prefix.
        if (DateUtils.getTargetDate(event).after(DateUtils.today())) {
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
        // The counter size is derived from the duration string itself through the wallpaper
        // variant, and it is applied before the text is set.
        remainDays.updateTextSize(DimenUtils.getAnimatorTextSizeForWallPaper(getContext(), daysStr));
        remainDays.setText(daysStr);
        remainDays.updateAnimation(event.getAnimation());
        remainDays.updateTextColor(color);
    }
}
